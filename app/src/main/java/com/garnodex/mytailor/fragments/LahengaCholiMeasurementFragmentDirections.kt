/*
 * Builds the navigation action that carries a title, a customer and a measurement from the lahenga
 * choli measurement screen to the female additional-information screen. Callers go through the
 * companion factory, which wraps the three values in a private data class. The navigation library
 * then reads the action id and calls getArguments, which packs the values into a Bundle under
 * fixed keys.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement

import java.io.Serializable

class LahengaCholiMeasurementFragmentDirections private constructor() {
  private data class ActionLahengaCholiMeasurementFragmentToFemaleAdditionalInformationFragment(
    val dynamicTitle: String = "\"\"",
    val customer: Customer,
    val measurement: CustomerMeasurement
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_lahengaCholiMeasurementFragment_to_femaleAdditionalInformationFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("dynamicTitle", this.dynamicTitle)
      // These checks test the declared classes, not the instances, so the same branch is taken on
      // every call. Parcelable wins when a type implements both. A type that implements neither
      // only throws here, when the arguments are read, not when the action is created.
      if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putParcelable("customer", this.customer as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putSerializable("customer", this.customer as Serializable)
      } else {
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
  }

  companion object {
    fun actionLahengaCholiMeasurementFragmentToFemaleAdditionalInformationFragment(
      dynamicTitle: String = "\"\"",
      customer: Customer,
      measurement: CustomerMeasurement
    ): NavDirections =
        ActionLahengaCholiMeasurementFragmentToFemaleAdditionalInformationFragment(dynamicTitle,
        customer, measurement)
  }
}
