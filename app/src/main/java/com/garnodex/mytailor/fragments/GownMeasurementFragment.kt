/*
 * Collects eleven gown measurements for a customer received through navigation arguments, showing
 * the current values in the form and writing edited values back before moving on. In onCreate the
 * fragment copies the customer and measurement out of its arguments. Once the view exists,
 * bindViews wires the continue button and fills each field from the measurement. On continue, if
 * every field is blank the user sees a message; if only some are blank the user is asked to
 * confirm; otherwise the fragment proceeds. Proceeding copies trimmed field text into the same
 * measurement object, tags it as a gown, and passes the customer and measurement to the next
 * screen.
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
import com.garnodex.mytailor.customviews.MyButton
import com.garnodex.mytailor.customviews.MyEditText
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant

class GownMeasurementFragment : BaseFragment(), View.OnClickListener {

    /**
     * Resolved lazily from the fragment arguments on first access, which happens in onCreate.
     */
    val args by navArgs<GownMeasurementFragmentArgs>()

    /**
     * Both are assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var customer: Customer
    /**
     * This object is filled in by updatedMearuementObject and is the same instance handed to the
     * next destination.
     */
    lateinit var measurement: CustomerMeasurement

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customer = args.customer
        measurement = args.measurement
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_gown_measurement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews uses requireView, which throws inside onCreateView because the fragment has no
        // view until that method returns, so binding must happen here.
        this.bindViews()
    }

    override fun bindViews() {
        requireView().findViewById<MyButton>(R.id.btnContinue).setOnClickListener(this)
        // Runs on every view creation, so each field shows the value currently held in
        // measurement.
        fillForm()
    }

    /**
     * The else-if chain stops at the first blank field. If the second field is blank, the
     * remaining nine are not read. The result is true when at least one of the eleven fields is
     * blank.
     */
    fun isAnyFieldEmpty(): Boolean {

        var result = false

        // 1
        if (isEmptyEditText(requireView().findViewById(R.id.edtGownLength)))
            result = true
        // 2
        else if (isEmptyEditText(requireView().findViewById(R.id.edtUpperChest)))
            result = true
        // 3
        else if (isEmptyEditText(requireView().findViewById(R.id.edtChest)))
            result = true
        // 4
        else if (isEmptyEditText(requireView().findViewById(R.id.edtWaist)))
            result = true
        // 5
        else if (isEmptyEditText(requireView().findViewById(R.id.edtStomach)))
            result = true
        // 6
        else if (isEmptyEditText(requireView().findViewById(R.id.edtHips)))
            result = true
        // 7
        else if (isEmptyEditText(requireView().findViewById(R.id.edtShoulder)))
            result = true
        //8
        else if (isEmptyEditText(requireView().findViewById(R.id.edtFrontNeckDepth)))
            result = true
        //9
        else if (isEmptyEditText(requireView().findViewById(R.id.edtSleeveLength)))
            result = true
        //10
        else if (isEmptyEditText(requireView().findViewById(R.id.edtSleeveRound)))
            result = true
        //11
        else if (isEmptyEditText(requireView().findViewById(R.id.edtArmHole)))
            result = true

        return result
    }

    fun isEmptyEditText(editText: EditText): Boolean {
        // Text that is only whitespace counts as empty, because "   " trims to a zero-length
        // string.
        return editText.text.toString().trim().isEmpty()
    }

    /**
     * The nested ifs set result to true only when all eleven fields are blank. Evaluation stops at
     * the first field that has text. For example, a filled chest field ends the check after three
     * lookups, and the result stays false.
     */
    fun isAllFieldsEmpty(): Boolean {

        var result = false

        // 1
        if (isEmptyEditText(requireView().findViewById(R.id.edtGownLength)))
        // 2
            if (isEmptyEditText(requireView().findViewById(R.id.edtUpperChest)))
            // 3
                if (isEmptyEditText(requireView().findViewById(R.id.edtChest)))
                // 4
                    if (isEmptyEditText(requireView().findViewById(R.id.edtWaist)))
                    // 5
                        if (isEmptyEditText(requireView().findViewById(R.id.edtStomach)))
                        // 6
                            if (isEmptyEditText(requireView().findViewById(R.id.edtHips)))
                            // 7
                                if (isEmptyEditText(requireView().findViewById(R.id.edtShoulder)))
                                //8
                                    if (isEmptyEditText(requireView().findViewById(R.id.edtFrontNeckDepth)))
                                    //9
                                        if (isEmptyEditText(requireView().findViewById(R.id.edtSleeveLength)))
                                        //10
                                            if (isEmptyEditText(requireView().findViewById(R.id.edtSleeveRound)))
                                            //11
                                                if (isEmptyEditText(requireView().findViewById(R.id.edtArmHole)))
                                                    result = true

        return result
    }

    /**
     * The button is found again on every click and compared against the clicked view. Any other
     * view that uses this listener falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        countItemClick()
        when(v) {
            requireView().findViewById<MyButton>(R.id.btnContinue) -> {
                // The all-blank test must come first, because isAnyFieldEmpty is also true when
                // every field is blank. With the checks swapped, a form with nothing entered would
                // get the confirm-and-continue dialog instead of the mandatory-field message.
                if (isAllFieldsEmpty()) {
                    AlertMessage.showMessage(mContext, getString(R.string.one_or_two_fields_mandatory))
                } else if (isAnyFieldEmpty()) {
                    // The fragment navigates only when the positive button is pressed. Any other
                    // outcome of the dialog keeps the user on this form.
                    AlertMessage.showMessage(mContext, getString(R.string.some_fields_missing), getString(R.string.continue_), getString(R.string.cancel), object : AlertMessageCallback() {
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
        // The form is copied into measurement before the action is built, so the next screen
        // receives the values currently typed rather than the ones that came in.
        updatedMearuementObject()
        val action = GownMeasurementFragmentDirections.actionGownMeasurementFragmentToFemaleAdditionalInformationFragment(
            customer.custName,
            customer,
            measurement
        )
        // Navigating from this destination uses the generated action, so it must match an action
        // declared for this fragment in the navigation graph.
        findNavController().navigate(action)
    }

    /**
     * Every value is stored as a trimmed string without numeric parsing, so a blank field is saved
     * as an empty string. A field containing " 34 " is saved as "34".
     */
    fun updatedMearuementObject() {
        requireView().findViewById<MyEditText>(R.id.edtGownLength).also {
            measurement.gownLength = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtUpperChest).also {
            measurement.upperChest = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtChest).also {
            measurement.chest = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtWaist).also {
            measurement.waist = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtStomach).also {
            measurement.stomach = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtHips).also {
            measurement.hips = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtShoulder).also {
            measurement.shoulders = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtFrontNeckDepth).also {
            measurement.frontNeckDepth = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtSleeveLength).also {
            measurement.sleevesLength = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtSleeveRound).also {
            measurement.sleevesRound = it.text.toString().trim()
        }
        requireView().findViewById<MyEditText>(R.id.edtArmHole).also {
            measurement.arm_hole = it.text.toString().trim()
        }
        // The cloth type is set here, on each save, so any measurement that passes through this
        // screen leaves it marked as a gown.
        measurement.localClothType = Constant.CLOTH_TYPE_GOWN
    }

    /**
     * Each field is filled from the matching measurement property, replacing whatever text the
     * field held before.
     */
    fun fillForm() {
        requireView().findViewById<MyEditText>(R.id.edtGownLength).also {
            it.setText(measurement.gownLength)
        }
        requireView().findViewById<MyEditText>(R.id.edtUpperChest).also {
            it.setText(measurement.upperChest)
        }
        requireView().findViewById<MyEditText>(R.id.edtChest).also {
            it.setText(measurement.chest)
        }
        requireView().findViewById<MyEditText>(R.id.edtWaist).also {
            it.setText(measurement.waist)
        }
        requireView().findViewById<MyEditText>(R.id.edtStomach).also {
            it.setText(measurement.stomach)
        }
        requireView().findViewById<MyEditText>(R.id.edtHips).also {
            it.setText(measurement.hips)
        }
        requireView().findViewById<MyEditText>(R.id.edtShoulder).also {
            it.setText(measurement.shoulder)
        }
        requireView().findViewById<MyEditText>(R.id.edtFrontNeckDepth).also {
            it.setText(measurement.frontNeckDepth)
        }
        requireView().findViewById<MyEditText>(R.id.edtSleeveLength).also {
            it.setText(measurement.sleevesLength)
        }
        requireView().findViewById<MyEditText>(R.id.edtSleeveRound).also {
            it.setText(measurement.sleevesRound)
        }
        requireView().findViewById<MyEditText>(R.id.edtArmHole).also {
            it.setText(measurement.arm_hole)
        }
    }

}
