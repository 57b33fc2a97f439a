/*
 * Turns the chosen garment type into a NavDirections. Each public factory passes its own action id
 * to action, which bundles the customer and measurement and wraps them in MeasurementAction. All
 * five build the bundle with LahengaCholiMeasurementFragmentArgs, so each measurement destination
 * must read its arguments under the keys that class writes. The measurement screens' direction
 * classes also use MeasurementAction to reach the additional information screen.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement

/**
 * An action of the order flow with the bundle of its destination's arguments.
 */
internal class MeasurementAction(private val actionId: Int, private val arguments: Bundle) : NavDirections {
  /**
   * NavController resolves this id from the current destination; if no such action exists there,
   * navigate throws IllegalArgumentException.
   */
  override fun getActionId(): Int = actionId

  override fun getArguments(): Bundle = arguments
}

/**
 * From customer information to the measurement screen of the order type; each carries the customer
 * and the measurement.
 */
class CustomerInformationFragmentDirections private constructor() {
  companion object {
    /**
     * Shared by every factory below; only the action id differs between them.
     */
    private fun action(actionId: Int, customer: Customer, measurement: CustomerMeasurement): NavDirections =
        MeasurementAction(actionId, LahengaCholiMeasurementFragmentArgs(customer, measurement).toBundle())

    fun actionCustomerInformationFragmentToBlouseMeasurementFragment(customer: Customer, measurement: CustomerMeasurement): NavDirections =
        action(R.id.action_customerInformationFragment_to_blouseMeasurementFragment, customer, measurement)

    fun actionCustomerInformationFragmentToDressKurtiMeasurementFragment(customer: Customer, measurement: CustomerMeasurement): NavDirections =
        action(R.id.action_customerInformationFragment_to_dressKurtiMeasurementFragment, customer, measurement)

    fun actionCustomerInformationFragmentToLahengaCholiMeasurementFragment(customer: Customer, measurement: CustomerMeasurement): NavDirections =
        action(R.id.action_customerInformationFragment_to_lahengaCholiMeasurementFragment, customer, measurement)

    fun actionCustomerInformationFragmentToGownMeasurementFragment(customer: Customer, measurement: CustomerMeasurement): NavDirections =
        action(R.id.action_customerInformationFragment_to_gownMeasurementFragment, customer, measurement)

    fun actionCustomerInformationFragmentToNewMeasurementFragment(customer: Customer, measurement: CustomerMeasurement): NavDirections =
        action(R.id.action_customerInformationFragment_to_newMeasurementFragment, customer, measurement)
  }
}
