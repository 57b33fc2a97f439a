/*
 * Carries the add-invoice-address screen's arguments across navigation. toBundle writes a title
 * and an optional invoice address into a Bundle, and fromBundle reads them back, filling in
 * defaults for absent keys. The invoice is stored as Parcelable or Serializable, depending on
 * which interface InvoiceAddress implements, checked by reflection at run time.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garnodex.mytailor.model.InvoiceAddress
import java.io.Serializable

data class AddInvoiceAddressFragmentArgs(
    val dynamicTitle: String = "\"\"",
    val invoice: InvoiceAddress? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("dynamicTitle", this.dynamicTitle)
        // If InvoiceAddress implements neither interface, the invoice key is left out, so
        // fromBundle later yields a null invoice instead of failing.
        if (Parcelable::class.java.isAssignableFrom(InvoiceAddress::class.java)) {
            result.putParcelable("invoice", this.invoice as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(InvoiceAddress::class.java)) {
            result.putSerializable("invoice", this.invoice as Serializable?)
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddInvoiceAddressFragmentArgs {
            // Set before reading so the bundle can resolve the app's InvoiceAddress class when it
            // unparcels the stored value.
            bundle.classLoader = AddInvoiceAddressFragmentArgs::class.java.classLoader
            val dynamicTitle: String
            if (bundle.containsKey("dynamicTitle")) {
                dynamicTitle = bundle.getString("dynamicTitle") ?: throw IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.")
            } else {
                dynamicTitle = "\"\""
            }

            val invoice: InvoiceAddress?
            if (bundle.containsKey("invoice")) {
                if (!Parcelable::class.java.isAssignableFrom(InvoiceAddress::class.java) && !Serializable::class.java.isAssignableFrom(InvoiceAddress::class.java)) {
                    throw UnsupportedOperationException(InvoiceAddress::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // A key that is present but holds null gives a null invoice, which is allowed here
                // because this argument is optional.
                invoice = bundle.get("invoice") as InvoiceAddress?
            } else {
                invoice = null
            }

            return AddInvoiceAddressFragmentArgs(dynamicTitle, invoice)
        }
    }
}
