/*
 * Builds the dress-kurti screen's step onward. AdditionalInformationFragmentArgs turns the title,
 * customer and measurement into a bundle, and MeasurementAction pairs that bundle with the action
 * id. Without a title, dynamicTitle is the two-quote-character string.
 */
package com.garnodex.mytailor.fragments

import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement

/**
 * From the dress-kurti measurement screen to the additional information screen.
 */
class DressKurtiMeasurementFragmentDirections private constructor() {
  companion object {
    fun actionDressKurtiMeasurementFragmentToFemaleAdditionalInformationFragment(dynamicTitle: String = "\"\"", customer: Customer, measurement: CustomerMeasurement): NavDirections =
        MeasurementAction(R.id.action_dressKurtiMeasurementFragment_to_femaleAdditionalInformationFragment, AdditionalInformationFragmentArgs(dynamicTitle, customer, measurement).toBundle())
  }
}
