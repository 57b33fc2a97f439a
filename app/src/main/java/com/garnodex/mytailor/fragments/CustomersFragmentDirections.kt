/*
 * Builds NavDirections for the two navigation actions that leave the customers screen. Callers use
 * the companion factory methods. Each factory returns a private data class that pairs an action id
 * with the argument Bundle the destination reads. The customer is stored as Parcelable or
 * Serializable, chosen at runtime by checking which interface the Customer class implements.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import java.io.Serializable

class CustomersFragmentDirections private constructor() {
    /**
     * Holds the arguments for the customer information screen, where the customer and gender may
     * be null.
     */
    private data class ActionCustomersFragmentToCustomerInformationFragment(
        val customer: Customer?,
        val gender: String?,
        val orderType: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_customersFragment_to_customerInformationFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked first, so a Customer that implements both interfaces is put as
            // Parcelable. If it implements neither, the customer is left out of the bundle without
            // error.
            if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putParcelable("customer", this.customer as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putSerializable("customer", this.customer as Serializable?)
            }
            // A null gender is stored as a null string under the key.
            result.putString("gender", this.gender)
            result.putString("order_type", this.orderType)
            return result
        }
    }

    /**
     * Holds the arguments for the customer detail screen, where both the title and the customer
     * are required.
     */
    private data class ActionCustomersFragmentToCustomerDetailFragment(
        val dynamicTitle: String,
        val customer: Customer
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_customersFragment_to_customerDetailFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("dynamicTitle", this.dynamicTitle)
            if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putParcelable("customer", this.customer as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putSerializable("customer", this.customer as Serializable)
            } else {
                // Unlike the information action, this one fails here rather than silently dropping
                // the customer argument.
                throw UnsupportedOperationException(Customer::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * The customer defaults to null, but gender has no default and must always be passed, even
         * though it may be null.
         */
        fun actionCustomersFragmentToCustomerInformationFragment(
            customer: Customer? = null,
            gender: String?,
            orderType: String = "\"\""
        ): NavDirections =
                ActionCustomersFragmentToCustomerInformationFragment(customer, gender, orderType)

        /**
         * dynamicTitle defaults to the same literal used for orderType, and the customer has no
         * default.
         */
        fun actionCustomersFragmentToCustomerDetailFragment(
            dynamicTitle: String = "\"\"",
            customer: Customer
        ): NavDirections =
                ActionCustomersFragmentToCustomerDetailFragment(dynamicTitle, customer)
    }
}
