/*
 * Carries the three string ids the address screen needs and converts them to and from a Bundle.
 * Each id is stored under a key that matches its property name. When reading, a missing key falls
 * back to the same default as the constructor, while a key that is present but holds null raises
 * IllegalArgumentException.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class CustomerAddressFragmentArgs(
        val custID: String = "\"\"",
        val orderID: String = "\"\"",
        val addressID: String = "\"\""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // All three keys are always written, so passing the result to fromBundle gives back an
        // equal object.
        result.putString("custID", this.custID)
        result.putString("orderID", this.orderID)
        result.putString("addressID", this.addressID)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CustomerAddressFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = CustomerAddressFragmentArgs::class.java.classLoader
            val __custID : String
            if (bundle.containsKey("custID")) {
                __custID = bundle.getString("custID") ?: throw IllegalArgumentException("Argument \"custID\" is marked as non-null but was passed a null value.")
            } else {
                __custID = "\"\""
            }
            val __orderID : String
            if (bundle.containsKey("orderID")) {
                __orderID = bundle.getString("orderID") ?: throw IllegalArgumentException("Argument \"orderID\" is marked as non-null but was passed a null value.")
            } else {
                __orderID = "\"\""
            }
            val __addressID : String
            if (bundle.containsKey("addressID")) {
                __addressID = bundle.getString("addressID") ?: throw IllegalArgumentException("Argument \"addressID\" is marked as non-null but was passed a null value.")
            } else {
                __addressID = "\"\""
            }
            return CustomerAddressFragmentArgs(__custID, __orderID, __addressID)
        }
    }
}
