/*
 * Shows a lahenga choli measurement form for one customer, pre-filled from a measurement object
 * that arrives through navigation arguments, and passes that object on once the user continues.
 * onCreate takes the customer and measurement from the arguments, then onViewCreated calls
 * bindViews, which wires the continue button and fills the form. A click on continue sorts the
 * form into one of three cases: every field blank, some fields blank, or none blank. Before
 * navigating, the measurement object is overwritten with the trimmed text of the fields and tagged
 * with the lahenga choli cloth type.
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
import kotlinx.android.synthetic.main.fragment_lahenga_choli_measurement.*

class LahengaCholiMeasurementFragment : BaseFragment(), View.OnClickListener {

    // Resolved from the fragment's arguments on first access, which happens in onCreate.
    val args: LahengaCholiMeasurementFragmentArgs by navArgs()
    lateinit var customer: Customer
    lateinit var measurement: CustomerMeasurement

    // Both lateinit fields must be set here, before onViewCreated runs fillForm; reading either
    // one earlier throws.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customer = args.customer
        measurement = args.measurement
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lahenga_choli_measurement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    // Runs from onViewCreated because the synthetic view references only work once the layout has
    // been inflated.
    override fun bindViews() {
        btnContinue.setOnClickListener(this)
        fillForm()
    }

    override fun onClick(v: View?) {
        countItemClick()
        when (v) {
            btnContinue -> {
                // The all-blank check has to come first, since an all-blank form also passes
                // isAnyFieldEmpty. For example, 14 blank fields give an error and no navigation, 3
                // blank fields ask for confirmation, and 0 blank fields navigate at once.
                if (isAllFieldsEmpty()) {
                    AlertMessage.showMessage(mContext, getString(R.string.one_or_two_fields_mandatory))
                } else if (isAnyFieldEmpty()) {
                    // Some fields are blank: let the user confirm before continuing
                    AlertMessage.showMessage(mContext, getString(R.string.some_fields_missing), getString(R.string.continue_), getString(R.string.cancel), object : AlertMessageCallback() {
                        // Navigation happens only when the user confirms; choosing cancel leaves
                        // both the form and the measurement untouched.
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

    fun navigateToNextScreen() {
        // The form is copied into the measurement first, so the object handed to the next
        // destination carries the edited values.
        updatedMearuementObject()
        // The customer's name is passed as its own argument, next to the customer and measurement
        // objects.
        findNavController().navigate(LahengaCholiMeasurementFragmentDirections.actionLahengaCholiMeasurementFragmentToFemaleAdditionalInformationFragment(customer.custName, customer, measurement))
    }

    fun isAnyFieldEmpty(): Boolean {
        return (isEmptyEditText(edtFrontNeckDepth) || isEmptyEditText(edtAroundBust)
                || isEmptyEditText(edtNeckToShoulder) || isEmptyEditText(edtUpperWaist)
                || isEmptyEditText(edtBlouseLength) || isEmptyEditText(edtShoulder)
                || isEmptyEditText(edtBackNeckDepth) || isEmptyEditText(edtAroundArmHoles)
                || isEmptyEditText(edtAroundArms) || isEmptyEditText(edtSleeveLength)
                || isEmptyEditText(edtWaist) || isEmptyEditText(edtHips)
                || isEmptyEditText(edtWaistToAnkleLength) || isEmptyEditText(edtFullBodyHeight))
    }

    fun isEmptyEditText(editText: EditText): Boolean {
        // Because of the trim, a field holding only spaces counts as empty.
        return editText.text.toString().trim().isEmpty()
    }

    fun isAllFieldsEmpty(): Boolean {
        return (isEmptyEditText(edtFrontNeckDepth) && isEmptyEditText(edtAroundBust)
                && isEmptyEditText(edtNeckToShoulder) && isEmptyEditText(edtUpperWaist)
                && isEmptyEditText(edtBlouseLength) && isEmptyEditText(edtShoulder)
                && isEmptyEditText(edtBackNeckDepth) && isEmptyEditText(edtAroundArmHoles)
                && isEmptyEditText(edtAroundArms) && isEmptyEditText(edtSleeveLength)
                && isEmptyEditText(edtWaist) && isEmptyEditText(edtHips)
                && isEmptyEditText(edtWaistToAnkleLength) && isEmptyEditText(edtFullBodyHeight))
    }

    // Each value is stored trimmed, so a blank field becomes an empty string rather than null.
    // Trimming here matches the empty checks, which also trim.
    fun updatedMearuementObject() {
        measurement.frontNeckDepth=edtFrontNeckDepth.text.toString().trim()
        measurement.aroundBust=edtAroundBust.text.toString().trim()
        measurement.neakToShoulder=edtNeckToShoulder.text.toString().trim()
        measurement.upperWaist=edtUpperWaist.text.toString().trim()
        measurement.blouseLength=edtBlouseLength.text.toString().trim()
        measurement.shoulders = edtShoulder.text.toString().trim()
        measurement.backNeckDepth = edtBackNeckDepth.text.toString().trim()
        measurement.aroundArmholes=edtAroundArmHoles.text.toString().trim()
        measurement.aroundArms=edtAroundArms.text.toString().trim()
        measurement.sleevesLength=edtSleeveLength.text.toString().trim()
        measurement.waist=edtWaist.text.toString().trim()
        measurement.hips=edtHips.text.toString().trim()
        measurement.waistToAnkleLength=edtWaistToAnkleLength.text.toString().trim()
        measurement.fullBodyHeight=edtFullBodyHeight.text.toString().trim()
        // The cloth type is set on every save, whatever it held before, which marks this
        // measurement as lahenga choli.
        measurement.localClothType=Constant.CLOTH_TYPE_LAHENGA_CHOLI

    }

    // Writes the stored measurement values back into the fourteen fields, so returning to this
    // screen shows what was entered earlier.
    fun fillForm() {
        edtFrontNeckDepth.setText(measurement.frontNeckDepth)
        edtAroundBust.setText(measurement.aroundBust)
        edtNeckToShoulder.setText(measurement.neakToShoulder)
        edtUpperWaist.setText(measurement.upperWaist)
        edtBlouseLength.setText(measurement.blouseLength)
        edtShoulder.setText(measurement.shoulder)
        edtBackNeckDepth.setText(measurement.backNeakDepth)
        edtAroundArmHoles.setText(measurement.aroundArmholes)
        edtAroundArms.setText(measurement.aroundArms)
        edtSleeveLength.setText(measurement.sleevesLength)
        edtWaist.setText(measurement.waist)
        edtHips.setText(measurement.hips)
        edtWaistToAnkleLength.setText(measurement.waistToAnkleLength)
        edtFullBodyHeight.setText(measurement.fullBodyHeight)
    }
}
