/*
 * Packages two navigation actions from the gender selection screen as NavDirections, each pairing
 * a fixed action id with a Bundle of its arguments. The outer constructor and both data classes
 * are private, so the companion factory functions are the only way to get these objects. Each
 * factory passes its arguments straight to the matching data class, whose getArguments builds a
 * fresh Bundle on every call.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import java.io.Serializable

class GenderSelectionFragmentDirections private constructor() {
  private data class ActionGenderSelectionFragmentToCustomerInformationFragment(
    public val customer: Customer? = null,
    public val gender: String?,
    public val orderType: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_genderSelectionFragment_to_customerInformationFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Checks at runtime which interface Customer implements, trying Parcelable first. A null
      // customer is still stored under the key, and if Customer implements neither interface the
      // key is never written.
      if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putParcelable("customer", this.customer as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putSerializable("customer", this.customer as Serializable?)
      }
      result.putString("gender", this.gender)
      // The orderType default is a two-character string of double quotes, not an empty string.
      result.putString("order_type", this.orderType)
      return result
    }
  }

  private data class ActionGenderSelectionFragmentToCustomersFragment(
    public val isForCustomerSelection: Boolean = false,
    public val clothType: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_genderSelectionFragment_to_customersFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("isForCustomerSelection", this.isForCustomerSelection)
      result.putString("cloth_type", this.clothType)
      return result
    }
  }

  companion object {
    public fun actionGenderSelectionFragmentToCustomerInformationFragment(customer: Customer? =
        null, gender: String?, orderType: String = "\"\""): NavDirections =
        ActionGenderSelectionFragmentToCustomerInformationFragment(customer, gender, orderType)

    public fun actionGenderSelectionFragmentToCustomersFragment(isForCustomerSelection: Boolean =
        false, clothType: String = "\"\""): NavDirections =
        ActionGenderSelectionFragmentToCustomersFragment(isForCustomerSelection, clothType)
  }
}
