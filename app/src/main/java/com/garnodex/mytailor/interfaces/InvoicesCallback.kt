/*
 * Forwards select, edit and delete actions on an invoice by list position.
 */
package com.garnodex.mytailor.interfaces

interface InvoicesCallback {
    fun onInvoiceSelected(position: Int)
    fun onEditInvoice(position: Int)
    fun onDeleteInvoice(position: Int)
}
