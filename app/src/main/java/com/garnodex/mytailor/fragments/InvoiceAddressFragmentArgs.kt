/*
 * Holds the two navigation arguments of the invoice address screen and converts them to and from a
 * Bundle. toBundle writes custId as a string, and writes orderData as Parcelable or Serializable
 * depending on which interface OrderData implements. fromBundle reads both back, falling back to
 * the constructor defaults when a key is absent.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.garnodex.mytailor.model.OrderData

import java.io.Serializable

data class InvoiceAddressFragmentArgs(
    val custId: String = "\"\"",
    val orderData: OrderData? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("custId", this.custId)
        // The check looks at the class, not the value, so a null orderData is still stored under
        // its key and is read back as null.
        if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
            result.putParcelable("orderData", this.orderData as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
            result.putSerializable("orderData", this.orderData as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) : InvoiceAddressFragmentArgs {
            // Sets the class loader so the bundle can unmarshal app classes such as OrderData.
            bundle.setClassLoader(InvoiceAddressFragmentArgs::class.java.classLoader)
            val custId : String?
            if (bundle.containsKey("custId")) {
                custId = bundle.getString("custId")
                // A key that is present but holds null fails here, while a missing key falls back
                // to the default below.
                if (custId == null) {
                    throw IllegalArgumentException("Argument \"custId\" is marked as non-null but was passed a null value.")
                }
            } else {
                custId = "\"\""
            }

            val orderData : OrderData?
            if (bundle.containsKey("orderData")) {
                if (!Parcelable::class.java.isAssignableFrom(OrderData::class.java) && !Serializable::class.java.isAssignableFrom(
                        OrderData::class.java
                    )
                ) {
                    throw UnsupportedOperationException(OrderData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // bundle.get returns the stored object whichever way it was written, so both forms
                // cast back to OrderData.
                orderData = bundle.get("orderData") as OrderData?
            } else {
                orderData = null
            }

            return InvoiceAddressFragmentArgs(custId, orderData)
        }
    }
}
