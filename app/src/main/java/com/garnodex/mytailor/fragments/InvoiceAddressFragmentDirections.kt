/*
 * Builds the navigation actions that lead away from the invoice address screen. Each action pairs
 * an action id with a Bundle of named arguments. Callers use the companion factory functions,
 * which hide the private data classes behind the NavDirections type. The navigation controller
 * then reads getActionId and getArguments. No state is shared between actions.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.InvoiceAddress
import java.io.Serializable

class InvoiceAddressFragmentDirections private constructor() {
    /**
     * Every String default in this file is the two-character text made of two quote marks, not an
     * empty string, so an omitted dynamicTitle arrives holding that text.
     */
    private data class ActionInvoiceAddressFragmentToAddInvoiceAddressFragment(
        val dynamicTitle: String = "\"\"",
        val invoice: InvoiceAddress? = null
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_invoiceAddressFragment_to_addInvoiceAddressFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("dynamicTitle", this.dynamicTitle)
            // Parcelable is checked before Serializable to choose how the address is stored. If
            // InvoiceAddress were neither, no "invoice" key would be written. A null invoice is
            // still put under the key through the nullable casts.
            if (Parcelable::class.java.isAssignableFrom(InvoiceAddress::class.java)) {
                result.putParcelable("invoice", this.invoice as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(InvoiceAddress::class.java)) {
                result.putSerializable("invoice", this.invoice as Serializable?)
            }
            return result
        }
    }

    /**
     * orderID has no default, so callers must pass it.
     */
    private data class ActionInvoiceAddressFragmentToViewInvoiceFragment(
        val custId: String = "\"\"",
        val addressID: String = "\"\"",
        val orderID: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_invoiceAddressFragment_to_viewInvoiceFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Keys must match the names the destination reads; this action uses custId, while the
            // customer address action uses custID.
            result.putString("custId", this.custId)
            result.putString("addressID", this.addressID)
            result.putString("orderID", this.orderID)
            return result
        }
    }

    private data class ActionInvoiceAddressFragmentToCustomerAddressFragment(
        val custID: String = "\"\"",
        val orderID: String = "\"\"",
        val addressID: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_invoiceAddressFragment_to_customerAddressFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("custID", this.custID)
            result.putString("orderID", this.orderID)
            result.putString("addressID", this.addressID)
            return result
        }
    }

    companion object {
        /**
         * Each factory only forwards its arguments in the same order to the matching data class.
         */
        fun actionInvoiceAddressFragmentToAddInvoiceAddressFragment(
            dynamicTitle: String = "\"\"",
            invoice: InvoiceAddress? = null
        ): NavDirections =
            ActionInvoiceAddressFragmentToAddInvoiceAddressFragment(dynamicTitle, invoice)

        fun actionInvoiceAddressFragmentToViewInvoiceFragment(
            custId: String = "\"\"",
            addressID: String = "\"\"",
            orderID: String
        ): NavDirections =
            ActionInvoiceAddressFragmentToViewInvoiceFragment(custId, addressID, orderID)

        fun actionInvoiceAddressFragmentToCustomerAddressFragment(
            custID: String = "\"\"",
            orderID: String = "\"\"",
            addressID: String = "\"\""
        ): NavDirections =
            ActionInvoiceAddressFragmentToCustomerAddressFragment(custID, orderID, addressID)
    }
}
