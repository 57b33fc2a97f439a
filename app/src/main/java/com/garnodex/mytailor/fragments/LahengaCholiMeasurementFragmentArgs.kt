/*
 * Carries a customer and their measurement between navigation destinations by writing both into a
 * Bundle and reading them back. toBundle stores each value under a fixed key, and fromBundle reads
 * those same keys, checks each one in order and rebuilds the data class. Both directions pick
 * Parcelable or Serializable from the declared model class, and they reject a class that is
 * neither. The aliases at the end let other screens use this class unchanged.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement

import java.io.Serializable

/**
 * Arguments for the measurement screen. Both fields are required and non-null.
 */
data class LahengaCholiMeasurementFragmentArgs(
  val customer: Customer,
  val measurement: CustomerMeasurement
) : NavArgs {
  /**
   * Writes customer first and then measurement, so if a model class fails the type check, the
   * exception is thrown and no Bundle is returned.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check uses the declared class, not the runtime instance. Parcelable is preferred when
    // both interfaces apply.
    if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
      // Keys here must match those read in fromBundle.
      result.putParcelable("customer", this.customer as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
      // Reached only when Customer is Serializable but not Parcelable.
      result.putSerializable("customer", this.customer as Serializable)
    } else {
      // Thrown at runtime, not at compile time, so a model class that drops both interfaces fails
      // only once navigation runs.
      throw UnsupportedOperationException(Customer::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
      result.putParcelable("measurement", this.measurement as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CustomerMeasurement::class.java)) {
      result.putSerializable("measurement", this.measurement as Serializable)
    } else {
      throw UnsupportedOperationException(CustomerMeasurement::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LahengaCholiMeasurementFragmentArgs {
      // Set before any get so that app-defined Parcelable or Serializable classes resolve during
      // unparcelling.
      bundle.setClassLoader(LahengaCholiMeasurementFragmentArgs::class.java.classLoader)
      // Nullable because Bundle.get can return null; the checks below narrow it, so the
      // constructor receives a non-null value.
      val __customer : Customer?
      if (bundle.containsKey("customer")) {
        if (Parcelable::class.java.isAssignableFrom(Customer::class.java) ||
            Serializable::class.java.isAssignableFrom(Customer::class.java)) {
          // Bundle.get returns the value in whichever form toBundle stored it, so one cast covers
          // both the Parcelable and the Serializable branch.
          __customer = bundle.get("customer") as Customer?
        } else {
          throw UnsupportedOperationException(Customer::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is reported apart from a missing key.
        if (__customer == null) {
          throw IllegalArgumentException("Argument \"customer\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"customer\" is missing and does not have an android:defaultValue")
      }
      // Customer is checked in full before this, so when both keys are missing the error names
      // customer.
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
      return LahengaCholiMeasurementFragmentArgs(__customer, __measurement)
    }
  }
}

// The other measurement screens take the same two arguments under the same keys.
typealias NewMeasurementFragmentArgs = LahengaCholiMeasurementFragmentArgs
/**
 * An alias is the same type, so these screens share the keys, the checks and the exceptions above.
 */
typealias BlouseMeasurementFragmentArgs = LahengaCholiMeasurementFragmentArgs
typealias GownMeasurementFragmentArgs = LahengaCholiMeasurementFragmentArgs
