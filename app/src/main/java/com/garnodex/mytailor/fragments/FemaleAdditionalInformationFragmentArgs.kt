/*
 * Holds the dynamicTitle, customer and measurement arguments and converts them to and from a
 * Bundle. toBundle writes the title as a string, and writes each model as Parcelable or
 * Serializable depending on which interface its class implements at runtime. fromBundle reads the
 * same keys back, so the keys in both methods must stay identical. It falls back to the default
 * title but rejects a missing or null customer or measurement.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import java.io.Serializable

data class FemaleAdditionalInformationFragmentArgs(
  val dynamicTitle: String = "\"\"",
  val customer: Customer,
  val measurement: CustomerMeasurement
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("dynamicTitle", this.dynamicTitle)
    // Parcelable is tried first, so a class implementing both is stored as Parcelable. A class
    // implementing neither makes toBundle throw before any bundle is returned.
    if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
      result.putParcelable("customer", this.customer as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
      result.putSerializable("customer", this.customer as Serializable)
    } else {
      throw UnsupportedOperationException(Customer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
      result.putParcelable("measurement", this.measurement as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
      result.putSerializable("measurement", this.measurement as Serializable)
    } else {
      throw UnsupportedOperationException(CustomerMeasurement::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FemaleAdditionalInformationFragmentArgs {
      // The class loader is set before reading so the Customer and CustomerMeasurement values can
      // be unpacked.
      bundle.setClassLoader(FemaleAdditionalInformationFragmentArgs::class.java.classLoader)
      val __dynamicTitle : String?
      if (bundle.containsKey("dynamicTitle")) {
        __dynamicTitle = bundle.getString("dynamicTitle")
        if (__dynamicTitle == null) {
          throw IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.")
        }
      } else {
        __dynamicTitle = "\"\""
      }
      val __customer : Customer?
      if (bundle.containsKey("customer")) {
        if (Parcelable::class.java.isAssignableFrom(Customer::class.java) ||
            Serializable::class.java.isAssignableFrom(Customer::class.java)) {
          // get reads the value whether it was put as Parcelable or Serializable, so either form
          // written by toBundle comes back through the same cast.
          __customer = bundle.get("customer") as Customer?
        } else {
          throw UnsupportedOperationException(Customer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__customer == null) {
          throw IllegalArgumentException("Argument \"customer\" is marked as non-null but was passed a null value.")
        }
      } else {
        // Unlike dynamicTitle, customer has no default, so a bundle without it fails here;
        // measurement below follows the same rules.
        throw IllegalArgumentException("Required argument \"customer\" is missing and does not have an android:defaultValue")
      }
      val __measurement : CustomerMeasurement?
      if (bundle.containsKey("measurement")) {
        if (Parcelable::class.java.isAssignableFrom(CustomerMeasurement::class.java) ||
            Serializable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
          __measurement = bundle.get("measurement") as CustomerMeasurement?
        } else {
          throw UnsupportedOperationException(CustomerMeasurement::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__measurement == null) {
          throw IllegalArgumentException("Argument \"measurement\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"measurement\" is missing and does not have an android:defaultValue")
      }
      return FemaleAdditionalInformationFragmentArgs(__dynamicTitle, __customer, __measurement)
    }
  }
}
