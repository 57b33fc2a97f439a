/*
 * Collects a customer's contact details and order terms (amount, advance, delivery date, cloth
 * type), validates them, and opens a measurement screen chosen by the order type, passing along a
 * Customer and a CustomerMeasurement. When the navigation arguments hold an existing customer, the
 * form is first filled from those arguments and then refreshed from the getCustomerDetails call,
 * whose response overwrites the fields and sets custId and the measurement to carry forward. Photo
 * picking goes through an ImagePicker that depends on the fragment forwarding activity and
 * permission results to it. The date picker reports back through onDateSelected, which also keeps
 * the chosen calendar for the next time the picker opens.
 */
package com.garnodex.mytailor.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.imagepicker.ImagePicker
import com.garnodex.mytailor.interfaces.DatePickerCallback
import com.garnodex.mytailor.interfaces.ImagePickerCallback
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.DateFormatter
import com.garnodex.mytailor.util.MyDatePicker
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_customer_information.*
import retrofit2.Response
import java.io.File
import java.util.Calendar

class CustomerInformationFragment : BaseFragment(), View.OnClickListener, DatePickerCallback {

    /**
     * A new picker is created on each photo pick, and this stays null until the first pick, so
     * result forwarding does nothing before then.
     */
    var imagePicker: ImagePicker? = null
    /**
     * Filled from the fetched order data when there is any; otherwise it is built on Continue. The
     * same instance is reused across Continue presses, so later form values overwrite earlier
     * ones.
     */
    var customerMeasurement: CustomerMeasurement? = null
    val args: CustomerInformationFragmentArgs by navArgs()
    /**
     * Photo picked in this fragment. On Continue its path goes into the Customer, and when it is
     * set it is drawn over the server profile image.
     */
    var userPhotoFile: File? = null
    /**
     * Last picked delivery date, handed back to the picker as its starting point. It is null until
     * a date is chosen.
     */
    var mCalendar: Calendar? = null
    /**
     * Stays empty for a new customer; fillData sets it from the API response, and
     * prepareCustomerObject passes it on.
     */
    var custId = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customer_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    /**
     * Wires the click handlers and sets a placeholder image for male or female; any other gender
     * value keeps the layout's image. An existing customer prefills the form and triggers a fetch.
     * The picked photo is applied last so that it shows again when the view is recreated.
     */
    override fun bindViews() {
        btnContinue.setOnClickListener(this)
        imgCamera.setOnClickListener(this)
        rlProfile.setOnClickListener(this)
        txtDeliveryDate.setOnClickListener(this)

        when(args.gender) {
            Constant.GENDER_MALE -> imgCustomer.setImageResource(R.drawable.ic_man)
            Constant.GENDER_FEMALE -> imgCustomer.setImageResource(R.drawable.ic_girl)
        }

        args.customer?.let {
            edtCustomerName.setText(it.custName)
            edtPhoneNumber.setText(it.custMobile)
            edtEmail.setText(it.custEmail)
            edtAddress.setText(it.custAddress)
            edtCity.setText(it.custCity)
            // The amount is cleared instead of being copied. fillData refills it only when an
            // existing order is being edited.
            edtAmount.setText("")
            Utils.loadProfilePicture(mContext, it.custProfile, imgCustomer)
            callAPI()
        }

        userPhotoFile?.let {
            Utils.loadFile(mContext, it, imgCustomer)
        }
    }

    override fun onClick(v: View?) {
        countItemClick()
        when (v) {
            imgCamera, rlProfile -> startProfilePickSelection()
            btnContinue -> {
                // checkValidation runs first and short-circuits, so the advance-amount error
                // appears only after every other field passes.
                if (checkValidation() && checkAdvanceAmount()){
                    val customer = prepareCustomerObject()
                    // orderId and navigationTo come from the arguments, not the form, so the edit
                    // context is carried to the next screen.
                    customer.orderId = args.customer?.orderId
                    customer.navigationTo = args.customer?.navigationTo
                    if (customerMeasurement == null)
                        customerMeasurement = CustomerMeasurement(edtAmount.text.toString().trim())
                    // Set again after construction so that a reused measurement from fillData also
                    // gets the current amount.
                    customerMeasurement!!.amount = edtAmount.text.toString().trim()
                    customerMeasurement!!.advanceAmount = edtAdvanceAmount.text.toString().trim()
                    userPhotoFile?.let { customer.localProfliePicPath = it.absolutePath }
                    customerMeasurement!!.cloth_type = edtClothType.text.toString().trim()
                    customerMeasurement!!.deliveryDate = txtDeliveryDate.text.toString().trim()
                    // Keeps the order type passed in, separate from the free-text cloth type typed
                    // by the user.
                    customerMeasurement!!.localClothType = args.orderType
                    // Any order type that matches none of the four constants goes to the generic
                    // new-measurement screen.
                    val action = when (args.orderType) {
                        Constant.CLOTH_TYPE_BLOUSE -> CustomerInformationFragmentDirections.actionCustomerInformationFragmentToBlouseMeasurementFragment(customer, customerMeasurement!!)
                        Constant.CLOTH_TYPE_DRESS_KURTI -> CustomerInformationFragmentDirections.actionCustomerInformationFragmentToDressKurtiMeasurementFragment(customer, customerMeasurement!!)
                        Constant.CLOTH_TYPE_LAHENGA_CHOLI -> CustomerInformationFragmentDirections.actionCustomerInformationFragmentToLahengaCholiMeasurementFragment(customer, customerMeasurement!!)
                        Constant.CLOTH_TYPE_GOWN -> CustomerInformationFragmentDirections.actionCustomerInformationFragmentToGownMeasurementFragment(customer, customerMeasurement!!)
                        else -> CustomerInformationFragmentDirections.actionCustomerInformationFragmentToNewMeasurementFragment(customer, customerMeasurement!!)
                    }
                    findNavController().navigate(action)
                }
            }
            txtDeliveryDate -> {
                // Opens the picker at the last chosen date (null the first time), with this
                // fragment as the callback; the result arrives in onDateSelected.
                MyDatePicker.starDatePicker(mContext, mCalendar, Calendar.getInstance(), null, this)
            }
        }
    }

    /**
     * Builds the Customer from trimmed field text plus custId, which is empty unless fillData has
     * run.
     */
    private fun prepareCustomerObject(): Customer {
        return Customer(edtCustomerName.text.toString().trim(),
            edtPhoneNumber.text.toString().trim(),
            edtEmail.text.toString().trim(),
            edtAddress.text.toString().trim(),
            edtCity.text.toString().trim(), custId)
    }

    /**
     * Checks run in order and the first failure returns false. The phone is required and
     * pattern-checked only for male customers, so a female customer with an empty phone passes.
     * The email is optional, but if it is filled in it must match the address pattern.
     */
    fun checkValidation(): Boolean {
        return when {
            Utils.isEmptyEditText(edtCustomerName, getString(R.string.customer_name_empty)) -> {
                false
            }
            args.gender == Constant.GENDER_MALE && Utils.isEmptyEditText(edtPhoneNumber, getString(R.string.phone_empty)) -> {
                false
            }
            args.gender == Constant.GENDER_MALE && !Patterns.PHONE.matcher(edtPhoneNumber.text.toString().trim()).matches() -> {
                edtPhoneNumber.error = getString(R.string.phone_invalid)
                edtPhoneNumber.requestFocus()
                false
            }
            !edtEmail.text.toString().trim().isBlank() && !Patterns.EMAIL_ADDRESS.matcher(edtEmail.text.toString().trim()).matches() -> {
                edtEmail.error = getString(R.string.email_invalid)
                edtEmail.requestFocus()
                false
            }
            // This text is set only by onDateSelected or fillData, so an empty value means no date
            // was chosen.
            txtDeliveryDate.text.toString().trim().isBlank() -> {
                txtDeliveryDate.error = getString(R.string.delivery_date_not_selected)
                Utils.showToast(mContext, getString(R.string.delivery_date_not_selected))
                false
            }
            Utils.isEmptyEditText(edtAmount, getString(R.string.amount_empty)) -> {
                false
            }
            else -> true
        }
    }

    /**
     * Fails only when both fields parse as numbers and the advance is larger. For example, amount
     * 500 with advance 600 fails. Amount 500 with advance 500, or amount "abc" with advance 600,
     * passes because a value that cannot be parsed becomes null.
     */
    fun checkAdvanceAmount(): Boolean {
        val amout = edtAmount.text.toString().toFloatOrNull()
        val adAmount = edtAdvanceAmount.text.toString().toFloatOrNull()
        return when {
            amout != null && adAmount != null && (adAmount > amout) -> {
                edtAdvanceAmount.error = getString(R.string.advance_amount_err)
                edtAdvanceAmount.requestFocus()
                false
            }
            else -> true
        }
    }

    /**
     * Called only from bindViews inside args.customer?.let, so the non-null assertion on the
     * customer holds. order_id is sent only when it is not blank. Both outcomes are delivered on
     * the main thread and hide the progress bar.
     */
    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map: MutableMap<String?, String?> = HashMap()
            map["user_id"] = userId
            map["cust_id"] = args.customer!!.custId
            map["order_type"] = args.orderType
            if (!args.customer?.orderId.isNullOrBlank())
                map["order_id"] = args.customer?.orderId!!

            disposable = APIClient.getClient().getCustomerDetails(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressBar()
                    handleResponse(response)
                }, { throwable ->
                    hideProgressBar()
                    AlertMessage.showMessage(
                        mContext,
                        Utils.getErrorMessage(throwable)
                    )
                })
        } else
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
    }

    /**
     * A null response, or a successful one with no body, shows the blank-response message. A
     * success status fills the form from the first customer in data. Any other status shows the
     * server message, or a generic one if that is blank. A non-2xx response shows the HTTP
     * message.
     */
    private fun handleResponse(response: Response<CommonResponse<ArrayList<Customer>>>?) {
        if (response == null)
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        else if (response.isSuccessful) {
            if (response.body() == null)
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            else if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                response.body()?.data?.let {
                    fillData(it[0])
                }
            } else AlertMessage.showMessage(
                mContext,
                (response.body()?.message).takeUnless { it.isNullOrBlank() }
                    ?: getString(R.string.response_error_some_thing_went_wrong)
            )
        } else
            AlertMessage.showMessage(mContext, response.message())
    }

    /**
     * Overwrites the fields that bindViews filled from the arguments with the server's values, and
     * records the server's custId for the next Continue.
     */
    private fun fillData(customerData: Customer) {
        edtCustomerName.setText(customerData.custName)
        edtPhoneNumber.setText(customerData.custMobile)
        edtEmail.setText(customerData.custEmail)
        edtAddress.setText(customerData.custAddress)
        edtCity.setText(customerData.custCity)
        custId = customerData.custId
        Utils.loadProfilePicture(
            mContext,
            customerData.custProfile,
            imgCustomer
        )
        customerData.orderData?.let {
            if (it.isNotEmpty()) {
                // The last order entry becomes the measurement carried forward and supplies the
                // cloth type, even for a new order. Amount, advance and delivery date come from
                // the first entry, and only when editing an existing order; with a single entry
                // both are the same.
                customerMeasurement = it[it.size - 1]
                edtClothType.setText(it[it.size - 1].cloth_type)
                if (!args.customer?.orderId.isNullOrBlank()) {
                    edtAmount.setText(it[0].amount)
                    edtAdvanceAmount.setText(it[0].advanceAmount)
                    txtDeliveryDate.setText(it[0].deliveryDate)
                }
            }
        }
        // Applied after the profile picture so that a photo picked in this fragment stays on
        // screen.
        userPhotoFile?.let {
            Utils.loadFile(mContext, it, imgCustomer)
        }
    }

    /**
     * A fresh picker is built for each pick; the callback is attached before start. A successful
     * pick stores the file for Continue and shows it at once.
     */
    private fun startProfilePickSelection() {
        imagePicker = ImagePicker(this)
        imagePicker?.setCallbackChained(object : ImagePickerCallback {

            override fun onImagePickSuccess(file: File) {
                userPhotoFile = file
                Utils.loadFile(mContext, file, imgCustomer)
            }

            override fun onImagePickFail(reason: String?) {
                Utils.showToast(mContext, reason)
            }
        })?.start()
    }

    /**
     * Forwarded so the picker receives the camera or gallery result it started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the picker can continue once its permission request is answered.
        imagePicker?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Stores the calendar for the next picker opening, writes the formatted date, and clears any
     * error left by checkValidation.
     */
    override fun onDateSelected(calendar: Calendar, requestCode: Int) {
        mCalendar = calendar
        txtDeliveryDate.setText(DateFormatter.formatDate(mCalendar!!, Constant.DATE_FORMATE_DEVELRY_DATE))
        txtDeliveryDate.error = null
    }


}
