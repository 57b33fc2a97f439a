/*
 * Collects blouse measurements for one customer: it fills the form from a measurement received
 * through navigation arguments, then writes the edited values back before moving on. The arguments
 * are copied into `customer` and `measurement` in `onCreate`, and the form is filled once the view
 * exists. Tapping continue runs the validation in `onClick`. If every field is blank, an alert
 * stops the user; if only some are blank, the user must confirm; otherwise the fragment moves on
 * at once. `navigateToNextScreen` updates the measurement before building the navigation action,
 * so the next screen gets the values currently in the form.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import kotlinx.android.synthetic.main.fragment_blouse_measurement.*

class BlouseMeasurementFragment : BaseFragment(), View.OnClickListener {

    val args: BlouseMeasurementFragmentArgs by navArgs()
    // Set in `onCreate` from the navigation arguments; reading it before then throws an
    // uninitialized-property exception.
    lateinit var customer: Customer
    lateinit var measurement: CustomerMeasurement


    // Copying the arguments here, before any view is created, means `fillForm` can rely on
    // `measurement` being set.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customer = args.customer
        measurement = args.measurement
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blouse_measurement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view references only resolve after inflation, so binding has to happen
        // here and not in `onCreateView`.
        bindViews()
    }

    override fun bindViews() {
        btnContinue.setOnClickListener(this)
        fillForm()
    }

    override fun onClick(v: View?) {
        // Runs for every click, before the clicked view is matched.
        countItemClick()
        when (v) {
            btnContinue -> {
                // The all-empty check must come first, because when every field is blank
                // `isAnyFieldEmpty` is also true and would wrongly offer the continue prompt.
                if (isAllFieldsEmpty()) {
                    AlertMessage.showMessage(mContext, getString(R.string.one_or_two_fields_mandatory))
                } else {
                    if (isAnyFieldEmpty()) {
                        val message = getString(R.string.some_fields_missing)
                        // Only the positive button navigates; cancelling leaves the user on the
                        // form to finish the missing fields.
                        AlertMessage.showMessage(mContext, message, getString(R.string.continue_), getString(R.string.cancel), object : AlertMessageCallback() {
                            override fun onPositiveButtonClick() {
                                super.onPositiveButtonClick()
                                navigateToNextScreen()
                            }
                        })
                    } else {
                        navigateToNextScreen()
                    }
                }
            }
        }
    }

    fun navigateToNextScreen() {
        // This has to run before the action is built, so the measurement passed on holds the typed
        // values and not the ones first received.
        updatedMearuementObject()
        val name = customer.custName
        val action =
            BlouseMeasurementFragmentDirections.actionBlouseMeasurementFragmentToFemaleAdditionalFragment(name, customer, measurement)
        findNavController().navigate(action)
    }

    fun isAnyFieldEmpty(): Boolean {
        // Short-circuits at the first blank field, so for example a blank shoulder field alone
        // makes this true.
        return (isEmptyEditText(edtShoulder)
                || isEmptyEditText(edtShoulderFullLength)
                || isEmptyEditText(edtFrontNeckDepth)
                || isEmptyEditText(edtChestAround)
                || isEmptyEditText(edtWaistAround)
                || isEmptyEditText(edtBackNeckDepth)
                || isEmptyEditText(edtBlouseLength)
                || isEmptyEditText(edtSleeveLength)
                || isEmptyEditText(edtSleeveAround)
                || isEmptyEditText(edtArmHoleAround))
    }

    fun isEmptyEditText(editText: EditText): Boolean {
        // Text that is only whitespace counts as empty, since "  " trims to "".
        return editText.text.toString().trim().isEmpty()
    }

    fun isAllFieldsEmpty(): Boolean {
        // Checks the same ten fields as `isAnyFieldEmpty`, but is true only when all of them are
        // blank.
        return (isEmptyEditText(edtShoulder)
                && isEmptyEditText(edtShoulderFullLength)
                && isEmptyEditText(edtFrontNeckDepth)
                && isEmptyEditText(edtChestAround)
                && isEmptyEditText(edtWaistAround)
                && isEmptyEditText(edtBackNeckDepth)
                && isEmptyEditText(edtBlouseLength)
                && isEmptyEditText(edtSleeveLength)
                && isEmptyEditText(edtSleeveAround)
                && isEmptyEditText(edtArmHoleAround))
    }

    fun updatedMearuementObject() {
        // Values are stored trimmed, and a blank field is stored as an empty string.
        measurement.shoulders = edtShoulder.text.toString().trim()
        measurement.shoulderFullLength = edtShoulderFullLength.text.toString().trim()
        measurement.frontNeckDepth = edtFrontNeckDepth.text.toString().trim()
        measurement.chest = edtChestAround.text.toString().trim()
        measurement.waist = edtWaistAround.text.toString().trim()
        measurement.backNeckDepth = edtBackNeckDepth.text.toString().trim()
        measurement.blouseLength = edtBlouseLength.text.toString().trim()
        measurement.sleeveLength = edtSleeveLength.text.toString().trim()
        measurement.sleeve = edtSleeveAround.text.toString().trim()
        measurement.armHole = edtArmHoleAround.text.toString().trim()
        // Tags the measurement with the blouse cloth type whichever fields were filled in.
        measurement.localClothType = Constant.CLOTH_TYPE_BLOUSE
    }

    fun fillForm() {
        // Runs every time the view is created, so coming back to this screen shows whatever
        // `measurement` currently holds.
        edtShoulder.setText(measurement.shoulder)
        edtShoulderFullLength.setText(measurement.shoulderFullLength)
        edtFrontNeckDepth.setText(measurement.frontNeckDepth)
        edtChestAround.setText(measurement.chest)
        edtWaistAround.setText(measurement.waist)
        edtBackNeckDepth.setText(measurement.backNeckDepth)
        edtBlouseLength.setText(measurement.blouseLength)
        edtSleeveLength.setText(measurement.sleeveLength)
        edtSleeveAround.setText(measurement.sleeve)
        edtArmHoleAround.setText(measurement.armHole)
    }
}
