/*
 * Builds the navigation requests that leave the additional-information screen. The companion
 * object offers one factory per action. Two of them carry only an action ID, and the
 * customer-detail action wraps a title and a customer in a private NavDirections whose
 * getArguments writes them into a Bundle under the keys dynamicTitle and customer.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import java.io.Serializable

class AdditionalInformationFragmentDirections private constructor() {
    /**
     * Private, so callers reach it only through the factory below; as a data class, two instances
     * with equal title and customer compare equal.
     */
    private data class ActionAdditionalInformationFragmentToCustomerDetailFragment(val dynamicTitle: String = "\"\"",val customer: Customer) : NavDirections {
        override fun getActionId(): Int = R.id.action_additionalInformationFragment_to_customerDetailFragment


        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("dynamicTitle", this.dynamicTitle)
            if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putParcelable("customer", this.customer as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                    throw UnsupportedOperationException(Customer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                result.putSerializable("customer", this.customer as Serializable)
            }

            return result
        }


    }

    companion object {
        /**
         * These actions pass no arguments, so the dashboard and orders destinations rely on their
         * own defaults.
         */
        fun actionAdditionalInformationFragmentToDashboardFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_additionalInformationFragment_to_dashboardFragment)

        fun actionAdditionalInformationFragmentToOrdersFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_additionalInformationFragment_to_ordersFragment)

        fun actionAdditionalInformationFragmentToCustomerDetailFragment(dynamicTitle: String = "\"\"", customer: Customer): NavDirections = ActionAdditionalInformationFragmentToCustomerDetailFragment(dynamicTitle, customer)
    }
}
