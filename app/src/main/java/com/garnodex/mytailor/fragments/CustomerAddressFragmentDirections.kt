/*
 * Packs customer, address and order ids into a navigation action toward the invoice screen; the
 * companion factory returns it as NavDirections, whose action id and Bundle drive the move.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R

class CustomerAddressFragmentDirections private constructor() {
    /**
     * custId and addressID default to two double-quote characters, not an empty string; orderID
     * has no default and must always be passed.
     */
    private data class ActionCustomerAddressFragmentToViewInvoiceFragment(
        val custId: String = "\"\"",
        val addressID: String = "\"\"",
        val orderID: String
    ) : NavDirections {
        /**
         * These Bundle keys must match the names the invoice screen reads back.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            putString("custId", this@ActionCustomerAddressFragmentToViewInvoiceFragment.custId)
            putString("addressID",
                    this@ActionCustomerAddressFragmentToViewInvoiceFragment.addressID)
            putString("orderID", this@ActionCustomerAddressFragmentToViewInvoiceFragment.orderID)
        }

        override fun getActionId(): Int =
                R.id.action_customerAddressFragment_to_viewInvoiceFragment
    }

    companion object {
        fun actionCustomerAddressFragmentToViewInvoiceFragment(
            custId: String = "\"\"",
            addressID: String = "\"\"",
            orderID: String
        ): NavDirections = ActionCustomerAddressFragmentToViewInvoiceFragment(
            custId,
            addressID,
            orderID
        )
    }
}
