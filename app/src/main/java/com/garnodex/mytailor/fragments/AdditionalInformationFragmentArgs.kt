/*
 * Packs and unpacks the additional-information screen's arguments: a title with a default, plus a
 * required customer and measurement. toBundle writes each object under its own key, choosing
 * putParcelable or putSerializable from the type's interfaces, and throws if the type has neither.
 * fromBundle reverses this and rejects a missing or null customer or measurement. A Bundle built
 * by toBundle therefore round-trips, while a hand-built one must supply both keys.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import java.io.Serializable

data class AdditionalInformationFragmentArgs(
    val dynamicTitle: String = "\"\"",
    val customer: Customer,
    val measurement: CustomerMeasurement
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("dynamicTitle", this.dynamicTitle)
        // The Parcelable branch wins when a type implements both interfaces; fromBundle reads
        // either form with bundle.get, so the reading side does not depend on this choice.
        if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
            result.putParcelable("customer", this.customer as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                throw UnsupportedOperationException(Customer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result.putSerializable("customer", this.customer as Serializable)
        }

        if (Parcelable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
            result.putParcelable("measurement", this.measurement as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
                throw UnsupportedOperationException(CustomerMeasurement::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result.putSerializable("measurement", this.measurement as Serializable)
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AdditionalInformationFragmentArgs {
            // Uses this class's loader so the customer and measurement model classes inside the
            // bundle can be found when it is unparcelled.
            bundle.classLoader = AdditionalInformationFragmentArgs::class.java.classLoader
            val dynamicTitle: String
            if (bundle.containsKey("dynamicTitle")) {
                // A present key holding null is rejected rather than replaced by the default; the
                // default applies only when the key is absent.
                dynamicTitle = bundle.getString("dynamicTitle") ?: throw IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.")
            } else {
                dynamicTitle = "\"\""
            }

            // Declared nullable because the cast from bundle.get can produce null; the checks
            // below narrow it so the constructor receives non-null values.
            var customer: Customer?
            if (bundle.containsKey("customer")) {
                if (!Parcelable::class.java.isAssignableFrom(Customer::class.java) && !Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                    throw UnsupportedOperationException(Customer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                customer = bundle.get("customer") as Customer?
                if (customer == null) {
                    throw IllegalArgumentException("Argument \"customer\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Customer has no default, so this screen cannot be opened without it; measurement
                // below follows the same rule.
                throw IllegalArgumentException("Required argument \"customer\" is missing and does not have an android:defaultValue")
            }

            val measurement: CustomerMeasurement?
            if (bundle.containsKey("measurement")) {
                if (!Parcelable::class.java.isAssignableFrom(CustomerMeasurement::class.java) && !Serializable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
                    throw UnsupportedOperationException(CustomerMeasurement::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                measurement = bundle.get("measurement") as CustomerMeasurement?
                if (measurement == null) {
                    throw IllegalArgumentException("Argument \"measurement\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"measurement\" is missing and does not have an android:defaultValue")
            }

            return AdditionalInformationFragmentArgs(dynamicTitle, customer, measurement)
        }
    }
}
