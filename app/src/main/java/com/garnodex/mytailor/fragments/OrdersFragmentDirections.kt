/*
 * Builds the navigation actions that leave the orders screen, each pairing a navigation-graph
 * action id with a Bundle of arguments for the destination. Callers use the companion factory
 * methods, which return NavDirections backed by private data classes, so argument keys and value
 * types are defined in one place. The navigation controller then calls getActionId and
 * getArguments on the returned object.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.OrderData
import java.io.Serializable

/**
 * The private constructor keeps this class from being instantiated, so it only holds the companion
 * factories.
 */
class OrdersFragmentDirections private constructor() {
    companion object {
        /**
         * isFromCustomerPage has no default, so every caller must pass it, by name if the
         * defaulted arguments before it are skipped.
         */
        fun actionOrdersFragmentToOrderDetailsFragment(
            dynamicTitle: String = "\"\"",
            customer: Customer?=null,
            orderData: OrderData?=null,
            isFromCustomerPage: Boolean
        ): NavDirections = ActionOrdersFragmentToOrderDetailsFragment(
            dynamicTitle,
            customer,
            orderData,
            isFromCustomerPage
        )

        fun actionOrdersFragmentToInvoiceAddressFragment(
            custId: String = "\"\"",
            orderData: OrderData?=null
        ): NavDirections = ActionOrdersFragmentToInvoiceAddressFragment(
            custId,
            orderData
        )

        /**
         * gender has no default but accepts null, and a null value is written to the bundle as a
         * null string.
         */
        fun actionOrdersFragmentToCustomerInformationFragment(
            customer: Customer?=null,
            gender: String?,
            orderType: String = "\"\""
        ): NavDirections = ActionOrdersFragmentToCustomerInformationFragment(customer,gender,orderType)
    }

    private data class ActionOrdersFragmentToOrderDetailsFragment(
        val dynamicTitle: String = "\"\"",
        val customer: Customer?=null,
        val orderData: OrderData?=null,
        val isFromCustomerPage: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_ordersFragment_to_orderDetailsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("dynamicTitle", this.dynamicTitle)
            // Customer is written as Parcelable or Serializable depending on which interface its
            // class implements, checked at runtime. Parcelable wins when both apply. A null
            // customer is still stored under the key as null. If the class implements neither
            // interface, the key is left out entirely.
            if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putParcelable("customer", this.customer as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putSerializable("customer", this.customer as Serializable?)
            }
            // OrderData follows the same rule: Parcelable first, Serializable as the fallback, and
            // nothing written if neither applies.
            if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
                result.putParcelable("orderData", this.orderData as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
                result.putSerializable("orderData", this.orderData as Serializable?)
            }
            result.putBoolean("isFromCustomerPage", this.isFromCustomerPage)
            return result
        }
    }

    private data class ActionOrdersFragmentToInvoiceAddressFragment(
        val custId: String = "\"\"",
        val orderData: OrderData?=null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_ordersFragment_to_invoiceAddressFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("custId", this.custId)
            // The same type check is repeated here, so this action and the order-details action
            // put orderData into the bundle in the same form.
            if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
                result.putParcelable("orderData", this.orderData as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
                result.putSerializable("orderData", this.orderData as Serializable?)
            }
            return result
        }
    }

    private data class ActionOrdersFragmentToCustomerInformationFragment(
        val customer: Customer?=null,
        val gender: String?,
        val orderType: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_ordersFragment_to_customerInformationFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putParcelable("customer", this.customer as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                result.putSerializable("customer", this.customer as Serializable?)
            }
            result.putString("gender", this.gender)
            // The key is "order_type" rather than the property name, so the destination must read
            // it under that spelling.
            result.putString("order_type", this.orderType)
            return result
        }
    }
}
