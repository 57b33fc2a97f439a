/*
 * Builds the step after the new measurement screen. Its bundle comes from
 * AdditionalInformationFragmentArgs, and MeasurementAction wraps it with the action id.
 * dynamicTitle falls back to a string of two quote characters when not given.
 */
package com.garnodex.mytailor.fragments

import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement

/**
 * From the pant-shirt measurement screen to the additional information screen.
 */
class NewMeasurementFragmentDirections private constructor() {
  companion object {
    fun actionNewMeasurementFragmentToAdditionalInformationFragment(dynamicTitle: String = "\"\"", customer: Customer, measurement: CustomerMeasurement): NavDirections =
        MeasurementAction(R.id.action_newMeasurementFragment_to_additionalInformationFragment, AdditionalInformationFragmentArgs(dynamicTitle, customer, measurement).toBundle())
  }
}
