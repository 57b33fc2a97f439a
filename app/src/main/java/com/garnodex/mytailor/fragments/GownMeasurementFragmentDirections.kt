/*
 * Builds the navigation step after the gown measurements. The customer, the measurement and the
 * title go into the bundle of AdditionalInformationFragmentArgs, wrapped with the action id in
 * MeasurementAction. The title defaults to two quote characters.
 */
package com.garnodex.mytailor.fragments

import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement

/**
 * From the gown measurement screen to the additional information screen.
 */
class GownMeasurementFragmentDirections private constructor() {
  companion object {
    fun actionGownMeasurementFragmentToFemaleAdditionalInformationFragment(dynamicTitle: String = "\"\"", customer: Customer, measurement: CustomerMeasurement): NavDirections =
        MeasurementAction(R.id.action_gownMeasurementFragment_to_femaleAdditionalInformationFragment, AdditionalInformationFragmentArgs(dynamicTitle, customer, measurement).toBundle())
  }
}
