/*
 * Carries the navigation arguments for `ViewInvoiceFragment` and converts them to and from a
 * `Bundle` keyed by property name. `custId` and `addressID` are optional and default to the same
 * literal in both the constructor and `fromBundle`. `orderID` is required. `fromBundle` throws
 * `IllegalArgumentException` when `orderID` is missing, or when any key is present but holds null.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ViewInvoiceFragmentArgs(
    val custId: String = "\"\"",
    val addressID: String = "\"\"",
    val orderID: String
) : NavArgs {
    /**
     * Keys here must match those read by `fromBundle`, or a round trip loses values.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("custId", this.custId)
        result.putString("addressID", this.addressID)
        result.putString("orderID", this.orderID)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ViewInvoiceFragmentArgs {
            // The class loader is set before any values are read from the bundle.
            bundle.setClassLoader(ViewInvoiceFragmentArgs::class.java.classLoader)
            val __custId : String
            // An absent key falls back to the default, but a key present with a null value throws.
            if (bundle.containsKey("custId")) {
                __custId = bundle.getString("custId") ?: throw IllegalArgumentException("Argument \"custId\" is marked as non-null but was passed a null value.")
            } else {
                __custId = "\"\""
            }
            val __addressID : String
            if (bundle.containsKey("addressID")) {
                __addressID = bundle.getString("addressID") ?: throw IllegalArgumentException("Argument \"addressID\" is marked as non-null but was passed a null value.")
            } else {
                __addressID = "\"\""
            }
            // `orderID` has no default, so a missing key fails here before the value is read.
            if (!bundle.containsKey("orderID")) {
                throw IllegalArgumentException("Required argument \"orderID\" is missing and does not have an android:defaultValue")
            }
            val __orderID : String
            __orderID = bundle.getString("orderID") ?: throw IllegalArgumentException("Argument \"orderID\" is marked as non-null but was passed a null value.")
            // Constructor order is `custId`, `addressID`, `orderID`, matching the declared
            // properties.
            return ViewInvoiceFragmentArgs(__custId, __addressID, __orderID)
        }
    }
}
