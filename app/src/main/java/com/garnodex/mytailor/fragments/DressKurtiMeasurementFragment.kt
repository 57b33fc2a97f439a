/*
 * A measurement entry screen for one garment type: it receives a customer and a measurement object
 * through navigation arguments, prefills fourteen text fields from the measurement, and checks
 * them when Continue is tapped. If all fields are blank it shows a message and stays put. If only
 * some are blank it asks for confirmation. Otherwise it proceeds directly. Proceeding copies the
 * trimmed field text back into the same measurement object, tags it with a cloth type and hands
 * customer and measurement to the additional-information screen. onCreate must run before the view
 * methods, since every form method reads or writes the lateinit fields.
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

class DressKurtiMeasurementFragment : BaseFragment(), View.OnClickListener {

    /**
     * Shared by every method below; set once in onCreate and read by navigateToNextScreen for the
     * outgoing arguments.
     */
    lateinit var customer: Customer
    /**
     * Read by fillForm to populate the form and then mutated in place by updatedMearuementObject,
     * so the instance passed onward carries the edits.
     */
    lateinit var measurement: CustomerMeasurement

    val args: LahengaCholiMeasurementFragmentArgs by navArgs()

    /**
     * Assigning here, before onViewCreated, guarantees fillForm never touches an uninitialised
     * lateinit property, which would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customer = args.customer
        measurement = args.measurement
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dress_kurti_measurement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    /**
     * Runs from onViewCreated, so requireView() succeeds for the listener lookup and for every
     * lookup inside fillForm.
     */
    override fun bindViews() {
        requireView().findViewById<MyButton>(R.id.btnContinue)
            .setOnClickListener(this)
        fillForm()
    }

    /**
     * countItemClick runs on every click, before the view is matched against the Continue button.
     */
    override fun onClick(v: View?) {
        countItemClick()
        when (v) {
            // The when branch matches only if v is the same view instance found under btnContinue;
            // clicks from any other view fall through and do nothing.
            requireView().findViewById<MyButton>(R.id.btnContinue) -> {
                // The checks run in order. Example: only Hip filled makes isAllFieldsEmpty false,
                // but isAnyFieldEmpty is true at DressLength, so the confirmation dialog appears.
                if (isAllFieldsEmpty()) {
                    AlertMessage.showMessage(
                        mContext,
                        getString(R.string.one_or_two_fields_mandatory)
                    )
                } else if (isAnyFieldEmpty()) {
                    val message = getString(R.string.some_fields_missing)
                    AlertMessage.showMessage(
                        mContext,
                        message,
                        getString(R.string.continue_),
                        getString(R.string.cancel),
                        object : AlertMessageCallback() {
                            // Only the positive button navigates; dismissing or cancelling leaves
                            // the user on the form with the text unchanged.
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

    /**
     * The form must be copied into measurement before the directions are built, otherwise the next
     * screen receives the values that were prefilled rather than the edited ones.
     */
    fun navigateToNextScreen() {
        updatedMearuementObject()

        var directions =
            DressKurtiMeasurementFragmentDirections
                .actionDressKurtiMeasurementFragmentToFemaleAdditionalInformationFragment(
                    customer.custName,
                    customer,
                    measurement
                )

        this.findNavController().navigate(directions)
    }

    /**
     * Covers the same fourteen fields as isAllFieldsEmpty; the || chain stops at the first blank
     * field, so returns true as soon as one is found.
     */
    fun isAnyFieldEmpty(): Boolean {
        return (isEmptyEditText(requireView().findViewById(R.id.edtDressLength))
                || isEmptyEditText(requireView().findViewById(R.id.edtSleeveLength))
                || isEmptyEditText(requireView().findViewById(R.id.edtNeckline))

                || isEmptyEditText(requireView().findViewById(R.id.edtUpperBust))
                || isEmptyEditText(requireView().findViewById(R.id.edtChestBust))
                || isEmptyEditText(requireView().findViewById(R.id.edtStomach))
                || isEmptyEditText(requireView().findViewById(R.id.edtHip))
                || isEmptyEditText(requireView().findViewById(R.id.edtShoulder))
                || isEmptyEditText(requireView().findViewById(R.id.edtArmHole))

                || isEmptyEditText(requireView().findViewById(R.id.edtWaist))
                || isEmptyEditText(requireView().findViewById(R.id.edtThigh))
                || isEmptyEditText(requireView().findViewById(R.id.edtKnee))
                || isEmptyEditText(requireView().findViewById(R.id.edtCalf))
                || isEmptyEditText(requireView().findViewById(R.id.edtAnkleHem))
                )
    }

    /**
     * Trimming first means whitespace-only input such as "   " becomes "" and counts as empty.
     */
    fun isEmptyEditText(editText: EditText): Boolean {
        return editText.text.toString().trim().isEmpty()
    }

    /**
     * The && chain stops at the first non-blank field; it returns true only when all fourteen
     * fields are blank or whitespace.
     */
    fun isAllFieldsEmpty(): Boolean {
        return (isEmptyEditText(requireView().findViewById(R.id.edtDressLength))
                && isEmptyEditText(requireView().findViewById(R.id.edtSleeveLength))
                && isEmptyEditText(requireView().findViewById(R.id.edtNeckline))


                && isEmptyEditText(requireView().findViewById(R.id.edtUpperBust))

                && isEmptyEditText(requireView().findViewById(R.id.edtChestBust))
                && isEmptyEditText(requireView().findViewById(R.id.edtStomach))
                && isEmptyEditText(requireView().findViewById(R.id.edtHip))
                && isEmptyEditText(requireView().findViewById(R.id.edtShoulder))
                && isEmptyEditText(requireView().findViewById(R.id.edtArmHole))

                && isEmptyEditText(requireView().findViewById(R.id.edtWaist))
                && isEmptyEditText(requireView().findViewById(R.id.edtThigh))
                && isEmptyEditText(requireView().findViewById(R.id.edtKnee))
                && isEmptyEditText(requireView().findViewById(R.id.edtCalf))
                && isEmptyEditText(requireView().findViewById(R.id.edtAnkleHem))
                )
    }

    /**
     * Every value is stored trimmed, so a field left blank is written as an empty string rather
     * than left untouched, overwriting whatever the measurement held before.
     */
    fun updatedMearuementObject() {

        measurement.shoulder = requireView().findViewById<MyEditText>(R.id.edtShoulder).text.toString().trim()
        measurement.neckline =
            requireView().findViewById<MyEditText>(R.id.edtNeckline).text.toString().trim()
        measurement.arm_hole =
            requireView().findViewById<MyEditText>(R.id.edtArmHole).text.toString().trim()

        measurement.upperBust = requireView().findViewById<MyEditText>(R.id.edtUpperBust).text.toString().trim()
        measurement.chestBust = requireView().findViewById<MyEditText>(R.id.edtChestBust).text.toString().trim()
        measurement.waist = requireView().findViewById<MyEditText>(R.id.edtWaist).text.toString().trim()
        measurement.stomach = requireView().findViewById<MyEditText>(R.id.edtStomach).text.toString().trim()


        measurement.hips =
            requireView().findViewById<MyEditText>(R.id.edtHip).text.toString().trim()
        measurement.thigh = requireView().findViewById<MyEditText>(R.id.edtThigh).text.toString().trim()
        measurement.knee = requireView().findViewById<MyEditText>(R.id.edtKnee).text.toString().trim()
        measurement.calf = requireView().findViewById<MyEditText>(R.id.edtCalf).text.toString().trim()
        measurement.ankleHem = requireView().findViewById<MyEditText>(R.id.edtAnkleHem).text.toString().trim()

        measurement.dressLength = requireView().findViewById<MyEditText>(R.id.edtDressLength).text.toString().trim()
        measurement.sleevesLength =
            requireView().findViewById<MyEditText>(R.id.edtSleeveLength).text.toString().trim()
        // Set on every save, so the measurement leaving this screen is always tagged with this
        // screen's cloth type, whatever value it arrived with.
        measurement.localClothType = Constant.CLOTH_TYPE_DRESS_KURTI

    }

    /**
     * setText replaces the field contents on each call; because bindViews runs from onViewCreated,
     * recreating the view reloads the fields from measurement.
     */
    fun fillForm() {
        requireView().findViewById<MyEditText>(R.id.edtShoulder).setText(measurement.shoulder)
        requireView().findViewById<MyEditText>(R.id.edtNeckline).setText(measurement.neckline)
        requireView().findViewById<MyEditText>(R.id.edtArmHole).setText(measurement.arm_hole)

        requireView().findViewById<MyEditText>(R.id.edtUpperBust).setText(measurement.upperBust)
        requireView().findViewById<MyEditText>(R.id.edtChestBust).setText(measurement.chestBust)
        requireView().findViewById<MyEditText>(R.id.edtWaist).setText(measurement.waist)
        requireView().findViewById<MyEditText>(R.id.edtStomach).setText(measurement.stomach)
        requireView().findViewById<MyEditText>(R.id.edtHip).setText(measurement.hip)
        requireView().findViewById<MyEditText>(R.id.edtThigh).setText(measurement.thigh)
        requireView().findViewById<MyEditText>(R.id.edtKnee).setText(measurement.knee)
        requireView().findViewById<MyEditText>(R.id.edtCalf).setText(measurement.calf)
        requireView().findViewById<MyEditText>(R.id.edtAnkleHem).setText(measurement.ankleHem)

        requireView().findViewById<MyEditText>(R.id.edtDressLength).setText(measurement.dressLength)
        requireView().findViewById<MyEditText>(R.id.edtSleeveLength)
            .setText(measurement.sleeveLength)
    }
}
