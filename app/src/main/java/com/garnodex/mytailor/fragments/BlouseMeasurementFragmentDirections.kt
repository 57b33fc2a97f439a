/*
 * Builds the step to the additional information screen. The title, customer and measurement go
 * into the bundle of AdditionalInformationFragmentArgs, which MeasurementAction pairs with the
 * action id. dynamicTitle defaults to a string of two quote characters, not an empty string.
 */
package com.garnodex.mytailor.fragments

import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement

/**
 * From the blouse measurement screen to the additional information screen.
 */
class BlouseMeasurementFragmentDirections private constructor() {
  companion object {
    fun actionBlouseMeasurementFragmentToFemaleAdditionalFragment(dynamicTitle: String = "\"\"", customer: Customer, measurement: CustomerMeasurement): NavDirections =
        MeasurementAction(R.id.action_blouseMeasurementFragment_to_femaleAdditionalFragment, AdditionalInformationFragmentArgs(dynamicTitle, customer, measurement).toBundle())
  }
}
