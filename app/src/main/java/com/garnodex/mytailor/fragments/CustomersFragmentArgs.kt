/*
 * Carries the two navigation arguments of the customers screen and converts them to and from a
 * Bundle. toBundle writes the keys "isForCustomerSelection" and "cloth_type", and fromBundle reads
 * those same keys back, so the key strings in both methods must stay identical.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class CustomersFragmentArgs(
    val isForCustomerSelection: Boolean = false,
    val clothType: String = "\"\""
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isForCustomerSelection", this.isForCustomerSelection)
        result.putString("cloth_type", this.clothType)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CustomersFragmentArgs {
            // Sets the class loader so that values in the bundle are unmarshalled with this app's
            // classes.
            bundle.classLoader = CustomersFragmentArgs::class.java.classLoader
            val __isForCustomerSelection : Boolean
            if (bundle.containsKey("isForCustomerSelection")) {
                __isForCustomerSelection = bundle.getBoolean("isForCustomerSelection")
            } else {
                // A missing key falls back to false, the same default as the constructor.
                __isForCustomerSelection = false
            }
            val __cloth_type : String?
            if (bundle.containsKey("cloth_type")) {
                __cloth_type = bundle.getString("cloth_type")
                // A key that is present but holds null is rejected because clothType is non-null;
                // only a missing key gets the default.
                if (__cloth_type == null) {
                    throw IllegalArgumentException("Argument \"cloth_type\" is marked as non-null but was passed a null value.")
                }
            } else {
                __cloth_type = "\"\""
            }
            return CustomersFragmentArgs(__isForCustomerSelection, __cloth_type)
        }
    }
}
