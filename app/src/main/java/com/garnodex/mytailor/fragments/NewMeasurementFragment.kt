/*
 * Shows a form of garment measurements for one customer, prefilled from the measurement in the
 * navigation arguments, and moves on to the additional-information screen when the user continues.
 * onCreate copies the customer and measurement out of the arguments. onViewCreated then fills the
 * fields from that measurement. A click on the continue button validates the form, writes every
 * field back into the same measurement object and navigates with it, so the next screen receives
 * the object holding the typed values.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.util.Utils.isEmptyEditText
import kotlinx.android.synthetic.main.fragment_new_measurement.*

class NewMeasurementFragment : BaseFragment(), View.OnClickListener {

    val args: NewMeasurementFragmentArgs by navArgs()
    // Set in onCreate, before any view callback. fillForm and onClick both read these, and reading
    // either before onCreate throws UninitializedPropertyAccessException.
    lateinit var customer: Customer
    lateinit var measurement: CustomerMeasurement

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customer = args.customer
        measurement = args.measurement
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_measurement, container, false)
    }

    // bindViews has to run here and not in onCreate, because the synthetic view accessors resolve
    // against the layout inflated in onCreateView.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       bindViews()
    }

    override fun bindViews() {
        btnContinue.setOnClickListener(this)
        
        fillForm()
    }

    // The when compares the clicked view with btnContinue, so a click on any other view does
    // nothing.
    override fun onClick(v: View?) {
        countItemClick()
        when(v){
            btnContinue ->{
                // An empty required field shows its error and keeps the form open.
                if (!checkValidation()) return
                updatedMearuementObject()
                // Passes the customer name as its own argument next to the customer and the
                // measurement that updatedMearuementObject has just changed.
                val action = NewMeasurementFragmentDirections.actionNewMeasurementFragmentToAdditionalInformationFragment(customer.custName,customer,measurement)
                findNavController().navigate(action)
            }
        }
    }

    // Returns true only when all 17 required fields are non-empty. The nested ifs stop at the
    // first empty field, so later fields are not checked and only that first one gets the error.
    // For example, if edtKnee is empty, edtCrotchOrRise and every field after it are never
    // examined. Leg opening, front chest and front hips are not in this chain, so they can be left
    // blank.
    fun checkValidation() : Boolean {
        var result = false

        if(!isEmptyEditText(edtWaist,getString(R.string.enter_measurement)))
            if(!isEmptyEditText(edtHips,getString(R.string.enter_measurement)))
                if(!isEmptyEditText(edtThigh,getString(R.string.enter_measurement)))
                    if(!isEmptyEditText(edtKnee,getString(R.string.enter_measurement)))
                        if(!isEmptyEditText(edtCrotchOrRise,getString(R.string.enter_measurement)))
                            if(!isEmptyEditText(edtOutSeam,getString(R.string.enter_measurement)))
                                if(!isEmptyEditText(edtInSeam,getString(R.string.enter_measurement)))
                                    if(!isEmptyEditText(edtChest,getString(R.string.enter_measurement)))
                                        if(!isEmptyEditText(edtOverArm,getString(R.string.enter_measurement)))
                                            if(!isEmptyEditText(edtNeck,getString(R.string.enter_measurement)))
                                                if(!isEmptyEditText(edtSleeve,getString(R.string.enter_measurement)))
                                                    if(!isEmptyEditText(edtShoulders,getString(R.string.enter_measurement)))
                                                        if(!isEmptyEditText(edtWaistCoatLength,getString(R.string.enter_measurement)))
                                                            if(!isEmptyEditText(edtShirtLength,getString(R.string.enter_measurement)))
                                                                if(!isEmptyEditText(edtBicep,getString(R.string.enter_measurement)))
                                                                    if(!isEmptyEditText(edtWrist,getString(R.string.enter_measurement)))
                                                                        if(!isEmptyEditText(edtStomach,getString(R.string.enter_measurement)))
                                                                                result = true
        return result
    }

    // Copies each of the 20 form fields into the measurement, trimmed of surrounding whitespace,
    // so " 32 " is stored as "32". A blank optional field, such as leg opening, is stored as an
    // empty string. This must run after checkValidation so that the required fields already hold
    // text.
    fun updatedMearuementObject() {
        measurement.waist = edtWaist.text.toString().trim()
        measurement.hips = edtHips.text.toString().trim()
        measurement.thigh = edtThigh.text.toString().trim()
        measurement.knee = edtKnee.text.toString().trim()
        measurement.legOpening = edtLegOpening.text.toString().trim()
        measurement.crotchRiseInch = edtCrotchOrRise.text.toString().trim()
        measurement.outSeam = edtOutSeam.text.toString().trim()
        measurement.inSeam = edtInSeam.text.toString().trim()
        measurement.chest = edtChest.text.toString().trim()
        measurement.overarm = edtOverArm.text.toString().trim()
        measurement.neck = edtNeck.text.toString().trim()
        measurement.sleeveLength = edtSleeve.text.toString().trim()
        measurement.shoulders = edtShoulders.text.toString().trim()
        measurement.waistcoatLength = edtWaistCoatLength.text.toString().trim()
        measurement.shirtLength = edtShirtLength.text.toString().trim()
        measurement.bicep = edtBicep.text.toString().trim()
        measurement.chestFront = edtFrontChest.text.toString().trim()
        measurement.hipsFront = edtFrontHips.text.toString().trim()
        measurement.wrist = edtWrist.text.toString().trim()
        measurement.stomach = edtStomach.text.toString().trim()
    }

    // Writes the 20 measurement values into their fields, the reverse of updatedMearuementObject.
    // An incoming measurement that already has values is therefore shown ready for editing, and
    // the same fields are read back on continue.
    fun fillForm() {
        edtWaist.setText(measurement.waist)
        edtHips.setText(measurement.hips)
        edtThigh.setText(measurement.thigh)
        edtKnee.setText(measurement.knee)
        edtCrotchOrRise.setText(measurement.crotchRiseInch)
        edtOutSeam.setText(measurement.outSeam)
        edtInSeam.setText(measurement.inSeam)
        edtChest.setText(measurement.chest)
        edtOverArm.setText(measurement.overarm)
        edtNeck.setText(measurement.neck)
        edtSleeve.setText(measurement.sleeveLength)
        edtShoulders.setText(measurement.shoulders)
        edtWaistCoatLength.setText(measurement.waistcoatLength)
        edtShirtLength.setText(measurement.shirtLength)
        edtBicep.setText(measurement.bicep)
        edtWrist.setText(measurement.wrist)
        edtStomach.setText(measurement.stomach)
        edtFrontChest.setText(measurement.chestFront)
        edtFrontHips.setText(measurement.hipsFront)
        edtLegOpening.setText(measurement.legOpening)
    }

}
