/*
 * Builds the navigation directions used when leaving the female additional-information screen. Two
 * destinations, dashboard and orders, carry no arguments, while the customer-detail destination
 * carries a title and a Customer. The companion factory methods return NavDirections objects, and
 * a NavController reads their action id and argument bundle when it navigates.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import java.io.Serializable

/**
 * The constructor is private, so callers use only the companion factory methods.
 */
class FemaleAdditionalInformationFragmentDirections private constructor() {
  private data class ActionFemaleAdditionalInformationFragmentToCustomerDetailFragment(
    public val dynamicTitle: String = "\"\"",
    public val customer: Customer,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_femaleAdditionalInformationFragment_to_customerDetailFragment

    @SuppressWarnings("CheckResult")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("dynamicTitle", this.dynamicTitle)
        // Parcelable is tested before Serializable, so a Customer implementing both is stored as
        // Parcelable. If it implements neither, the exception is thrown only when the arguments
        // are requested, not when the directions object is created.
        if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
          result.putParcelable("customer", this.customer as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
          result.putSerializable("customer", this.customer as Serializable)
        } else {
          throw UnsupportedOperationException(Customer::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    public fun actionFemaleAdditionalInformationFragmentToDashboardFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_femaleAdditionalInformationFragment_to_dashboardFragment)

    public fun actionFemaleAdditionalInformationFragmentToOrdersFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_femaleAdditionalInformationFragment_to_ordersFragment)

    /**
     * dynamicTitle may be omitted and then takes the declared default. customer is required and
     * non-null.
     */
    public fun actionFemaleAdditionalInformationFragmentToCustomerDetailFragment(
      dynamicTitle: String = "\"\"",
      customer: Customer,
    ): NavDirections = ActionFemaleAdditionalInformationFragmentToCustomerDetailFragment(dynamicTitle,
        customer)
  }
}
