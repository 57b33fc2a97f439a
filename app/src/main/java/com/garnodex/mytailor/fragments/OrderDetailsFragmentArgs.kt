/*
 * Converts the order-details screen's navigation arguments between a Bundle and a typed value.
 * toBundle writes each field under its own string key, and fromBundle reads the same keys back,
 * applying defaults for absent optional keys, so the keys must match in both directions. customer
 * and orderData are stored as Parcelable or Serializable, depending on which interface their model
 * class implements. Only isFromCustomerPage has no default, so fromBundle rejects a bundle that
 * lacks it.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.OrderData
import java.io.Serializable

data class OrderDetailsFragmentArgs(
    val dynamicTitle: String = "\"\"",
    val customer: Customer? = null,
    val orderData: OrderData? = null,
    val isFromCustomerPage: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("dynamicTitle", this.dynamicTitle)
        // The check is on the class, not the value, so a null customer is still written under the
        // key as null. If Customer implements neither interface, the key is left out and
        // fromBundle later yields null.
        if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
            result.putParcelable("customer", this.customer as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
            result.putSerializable("customer", this.customer as Serializable?)
        }

        if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
            result.putParcelable("orderData", this.orderData as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
            result.putSerializable("orderData", this.orderData as Serializable?)
        }

        result.putBoolean("isFromCustomerPage", this.isFromCustomerPage)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderDetailsFragmentArgs {
            // Setting the class loader first lets the Bundle resolve the app's model classes when
            // it unparcels customer and orderData.
            bundle.classLoader = OrderDetailsFragmentArgs::class.java.classLoader
            // A present key holding null is rejected, while an absent key falls back to the string
            // of two quote characters, matching the constructor default.
            val title = if (bundle.containsKey("dynamicTitle")) {
                bundle.getString("dynamicTitle")
                    ?: throw IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.")
            } else {
                "\"\""
            }

            val customer = if (bundle.containsKey("customer")) {
                if (!Parcelable::class.java.isAssignableFrom(Customer::class.java) && !Serializable::class.java.isAssignableFrom(
                        Customer::class.java
                    )
                ) {
                    throw UnsupportedOperationException(Customer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                bundle.get("customer") as Customer?
            } else {
                null
            }

            val orderData = if (bundle.containsKey("orderData")) {
                if (!Parcelable::class.java.isAssignableFrom(OrderData::class.java) && !Serializable::class.java.isAssignableFrom(
                        OrderData::class.java
                    )
                ) {
                    throw UnsupportedOperationException(OrderData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                bundle.get("orderData") as OrderData?
            } else {
                null
            }

            // getBoolean returns false for a missing key, so presence is checked explicitly to
            // fail instead of silently defaulting.
            if (!bundle.containsKey("isFromCustomerPage")) {
                throw IllegalArgumentException("Required argument \"isFromCustomerPage\" is missing and does not have an android:defaultValue")
            }

            val isFromCustomerPage = bundle.getBoolean("isFromCustomerPage")
            return OrderDetailsFragmentArgs(title, customer, orderData, isFromCustomerPage)
        }
    }
}
