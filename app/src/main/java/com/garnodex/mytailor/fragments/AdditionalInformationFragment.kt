/*
 * Gathers the final order details (garment quantities, pocket counts, style switches and special
 * notes) for a customer whose personal data and body measurements arrive as navigation arguments,
 * and submits everything as one multipart request that creates or updates an order. onCreate
 * copies the arguments into customer and measurement, and bindViews fills the form from them when
 * an order id is present. The submit button runs checkValidation, may ask for confirmation when
 * the notes are empty, and then callAPI builds the parts and subscribes. handleResponse reports
 * the outcome and, on success, sets preference flags, schedules a delivery-date alarm through
 * scheduleNotification and navigates according to customer.navigationTo.
 */
package com.garnodex.mytailor.fragments

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.MyButton
import com.garnodex.mytailor.customviews.MyEditText
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.notifications.MyNotificationPublisher
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.DateFormatter
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import com.garnodex.mytailor.util.Utils.createRequestBody
import com.google.android.material.switchmaterial.SwitchMaterial

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.ParseException
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class AdditionalInformationFragment : BaseFragment(), View.OnClickListener {

    /**
     * Safe Args accessor for the customer and measurement passed in. It is read again in bindViews
     * and callAPI, alongside the copies stored in the fields below.
     */
    val args by navArgs<AdditionalInformationFragmentArgs>()

    /**
     * Assigned in onCreate, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var customer: Customer

    lateinit var measurement: CustomerMeasurement

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customer = args.customer
        measurement = args.measurement
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_additional_information, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    /**
     * Prepopulation runs only when orderId is neither null nor blank; for a new order the fields
     * stay as the layout defines them.
     */
    override fun bindViews() {
        requireView().findViewById<MyButton>(R.id.btnSubmit).setOnClickListener(this)
        LogHelper.i(TAG, args.customer.toString())
        LogHelper.i(TAG, args.measurement.toString())

        // Prepopulate the data while editing an existing order
        if (!args.customer.orderId.isNullOrBlank()) {
            requireView().findViewById<MyEditText>(R.id.edtSpecialNotes)
                .setText(args.measurement.comment)
            requireView().findViewById<MyEditText>(R.id.edtPantQty)
                .setText(args.measurement.pantQty)
            requireView().findViewById<MyEditText>(R.id.edtShirtQty)
                .setText(args.measurement.shirtQty)
            requireView().findViewById<MyEditText>(R.id.edtBackPocket)
                .setText(args.measurement.backPocket)
            requireView().findViewById<MyEditText>(R.id.edtWatchPocket)
                .setText(args.measurement.watchPocket)

            // Each switch is on only when the stored value equals "1", ignoring case; any other
            // value leaves it off. This is the same "1"/"0" encoding that callAPI sends.
            requireView().findViewById<SwitchMaterial>(R.id.switchCutBelt).isChecked =
                (args.measurement.cutBelt.equals("1", true))

            requireView().findViewById<SwitchMaterial>(R.id.switchLongBelt).isChecked =
                (args.measurement.longBelt.equals("1", true))

            requireView().findViewById<SwitchMaterial>(R.id.switchSidePocket).isChecked =
                (args.measurement.sidePocket.equals("1", true))

            requireView().findViewById<SwitchMaterial>(R.id.switchSideCrossPocket).isChecked =
                (args.measurement.sideCrossPocket.equals("1", true))

            requireView().findViewById<SwitchMaterial>(R.id.switchWithoutPlit).isChecked =
                (args.measurement.withoutPlit.equals("1", true))

            requireView().findViewById<SwitchMaterial>(R.id.switchPlit).isChecked =
                (args.measurement.plit.equals("1", true))
        }
    }

    override fun onClick(v: View) {
        // Runs before the view is matched, so every click that reaches this listener is counted,
        // even one that leads to no action.
        countItemClick()
        when (v) {

            // Compares the clicked view with the submit button looked up again from the view tree;
            // any other view falls through and nothing happens.
            requireView().findViewById<MyButton>(R.id.btnSubmit) -> {
                // Hides the keyboard before a validation or confirmation dialog can appear over
                // it.
                Utils.hideKeyboard(requireView().findViewById<MyEditText>(R.id.edtSpecialNotes))
                if (checkValidation()) {
                    val edtSpecialNotes = requireView().findViewById<MyEditText>(R.id.edtSpecialNotes)
                    // Blank notes (empty or whitespace only) lead to a confirmation dialog. The
                    // request is sent only from its positive button, and cancelling leaves the
                    // form as it is.
                    if (edtSpecialNotes.text.toString().isBlank()) {
                        AlertMessage.showMessage(mContext, null,
                            getString(R.string.special_notes_empty),
                            getString(R.string.continue_),
                            getString(R.string.cancel),
                            object : AlertMessageCallback() {
                                override fun onPositiveButtonClick() {
                                    super.onPositiveButtonClick()
                                    callAPI()
                                }
                            }
                        )
                    } else {
                        callAPI()
                    }
                }
            }
        }
    }

    /**
     * Each quantity is the trimmed field text parsed as an Int. Empty, non-numeric or out-of-range
     * text such as "99999999999" throws and leaves the value at 0. The check passes when at least
     * one quantity is positive: pant "" and shirt "2" gives 0 and 2, which passes, while "-1" and
     * "0" fails and shows the mandatory message.
     */
    fun checkValidation(): Boolean {
        var pantQty = 0
        try {
            pantQty = requireView().findViewById<MyEditText>(R.id.edtPantQty).text.toString().trim().toInt()
        } catch (e: Exception) {

        }
        var shirtQty = 0
        try {
            shirtQty = requireView().findViewById<MyEditText>(R.id.edtShirtQty).text.toString().trim().toInt()
        } catch (e: Exception) {

        }
        if (pantQty <= 0 && shirtQty <= 0) {
            AlertMessage.showMessage(mContext, getString(R.string.pant_or_shirt_qty_mandatory))
            return false
        } else {
            return true
        }
    }

    /**
     * Nothing is sent without a connection; the user sees the offline message and the progress bar
     * is never shown.
     */
    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()

            // Keys are the form field names of the request, and every value is a text part made by
            // the createRequestBody extension.
            val paramsMap = HashMap<String, RequestBody>()

            // Order Id only Required while updating
            if (!args.customer.orderId.isNullOrBlank())
                paramsMap["order_id"] = args.customer.orderId!!.createRequestBody()

            paramsMap["user_id"] = userId.createRequestBody()
            // cust_id is left out when blank, so no empty identifier is sent for a customer that
            // has none.
            if (!args.customer.custId.isBlank())
                paramsMap["cust_id"] = args.customer.custId.createRequestBody()

            // Customer and measurement values come from the navigation arguments unchanged; this
            // screen does not edit them.
            paramsMap["cust_name"] = customer.custName.createRequestBody()
            paramsMap["cust_address"] = customer.custAddress.createRequestBody()
            paramsMap["cust_email"] = customer.custEmail.createRequestBody()
            paramsMap["cust_mobile"] = customer.custMobile.createRequestBody()
            paramsMap["cust_city"] = customer.custCity.createRequestBody()

            paramsMap["waist"] = measurement.waist.createRequestBody()
            paramsMap["hips"] = measurement.hips.createRequestBody()
            paramsMap["thigh"] = measurement.thigh.createRequestBody()
            paramsMap["knee"] = measurement.knee.createRequestBody()
            paramsMap["crotch_rise_inch"] = measurement.crotchRiseInch.createRequestBody()
            paramsMap["out_seam"] = measurement.outSeam.createRequestBody()
            paramsMap["in_seam"] = measurement.inSeam.createRequestBody()
            paramsMap["chest"] = measurement.chest.createRequestBody()
            paramsMap["overarm"] = measurement.overarm.createRequestBody()
            paramsMap["neck"] = measurement.neck.createRequestBody()
            paramsMap["sleeve_length"] = measurement.sleeveLength.createRequestBody()
            paramsMap["shoulders"] = measurement.shoulders.createRequestBody()
            paramsMap["waistcoat_length"] = measurement.waistcoatLength.createRequestBody()
            paramsMap["shirt_length"] = measurement.shirtLength.createRequestBody()
            paramsMap["bicep"] = measurement.bicep.createRequestBody()
            paramsMap["wrist"] = measurement.wrist.createRequestBody()
            paramsMap["stomach"] = measurement.stomach.createRequestBody()

            paramsMap["amount"] = measurement.amount.createRequestBody()
            paramsMap["advance_amount"] = measurement.advanceAmount.createRequestBody()

            paramsMap["cloth_type"] = measurement.cloth_type.createRequestBody()

            paramsMap["leg_opening"] = measurement.legOpening.createRequestBody()
            paramsMap["chest_front"] = measurement.chestFront.createRequestBody()
            paramsMap["hips_front"] = measurement.hipsFront.createRequestBody()

            // The delivery date string is sent as stored, and scheduleNotification also converts
            // it into the alarm time.
            paramsMap["delivery_date"] = measurement.deliveryDate.createRequestBody()

            // A blank quantity is sent as "0"; otherwise the text is sent as typed, without the
            // trim that checkValidation applies. For example, " 2" passes validation as 2 but is
            // sent as " 2".
            paramsMap["pant_qty"] = (if (requireView().findViewById<MyEditText>(R.id.edtPantQty).text.toString().isBlank()) "0" else requireView().findViewById<MyEditText>(R.id.edtPantQty).text.toString()).createRequestBody()

            paramsMap["shirt_qty"] = (if (requireView().findViewById<MyEditText>(R.id.edtShirtQty).text.toString().isBlank()) "0" else requireView().findViewById<MyEditText>(R.id.edtShirtQty).text.toString()).createRequestBody()

            // The switches are encoded as "1" for checked and "0" for unchecked, which matches how
            // bindViews reads them back.
            paramsMap["cut_belt"] =
                (if (requireView().findViewById<SwitchMaterial>(R.id.switchCutBelt).isChecked) "1" else "0").createRequestBody()
            paramsMap["long_belt"] =
                (if (requireView().findViewById<SwitchMaterial>(R.id.switchLongBelt).isChecked) "1" else "0").createRequestBody()
            paramsMap["side_pocket"] =
                (if (requireView().findViewById<SwitchMaterial>(R.id.switchSidePocket).isChecked) "1" else "0").createRequestBody()
            paramsMap["side_cross_pocket"] =
                (if (requireView().findViewById<SwitchMaterial>(R.id.switchSideCrossPocket).isChecked) "1" else "0").createRequestBody()
            paramsMap["without_plit"] =
                (if (requireView().findViewById<SwitchMaterial>(R.id.switchWithoutPlit).isChecked) "1" else "0").createRequestBody()
            paramsMap["plit"] =
                (if (requireView().findViewById<SwitchMaterial>(R.id.switchPlit).isChecked) "1" else "0").createRequestBody()

            // The pocket counts follow the same rule as the quantities: blank becomes "0", and
            // anything else is sent as typed.
            paramsMap["back_pocket"] =
                (if (requireView().findViewById<MyEditText>(R.id.edtBackPocket).text.toString().isBlank()) "0" else requireView().findViewById<MyEditText>(R.id.edtBackPocket).text.toString()).createRequestBody()

            paramsMap["watch_pocket"] =
                (if (requireView().findViewById<MyEditText>(R.id.edtWatchPocket).text.toString().isBlank()) "0" else requireView().findViewById<MyEditText>(R.id.edtWatchPocket).text.toString()).createRequestBody()

            // Unlike the other text fields, the notes are trimmed before sending, so
            // whitespace-only notes reach the server as an empty value.
            paramsMap["comment"] =
                requireView().findViewById<MyEditText>(R.id.edtSpecialNotes).text.toString().trim().createRequestBody()

            // The picture part is added only when the customer has a local file path; otherwise
            // null is passed to addCustomer in its place.
            var profilePicFile: MultipartBody.Part? = null
            if (args.customer.localProfliePicPath != null) {
                profilePicFile = Utils.createMulitPartFile(
                    mContext,
                    "cust_profile",
                    File(args.customer.localProfliePicPath!!)
                )
            }

            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so the dialogs and navigation below touch views on the UI thread. Both the success
            // and the error branch hide the progress bar first.
            disposable = APIClient.getClient()
                .addCustomer(paramsMap, profilePicFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressBar()
                    handleResponse(it)
                }, {
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * Four outcomes are possible: no response, a successful HTTP response with no body, a body
     * whose status is not the success value, and a non-2xx response. Each one ends in a single
     * dialog.
     */
    private fun handleResponse(response: Response<CommonResponse<Any>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            return
        }
        if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
                return
            }
            if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                // Both flags are set only after a confirmed success and before the dialog appears,
                // so they are saved even if the user never taps OK.
                preferenceManager.setBoolean(PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD, true)
                preferenceManager.setBoolean(PreferenceManager.SHOW_REVIEW_DIALOG, true)
                // The alarm is scheduled as soon as the success status is seen, independent of the
                // user dismissing the dialog.
                scheduleNotification()
                AlertMessage.showMessage(
                    mContext,
                    null,
                    response.body()!!.message,
                    getString(R.string.ok),
                    null,
                    object : AlertMessageCallback() {
                        override fun onPositiveButtonClick() {
                            super.onPositiveButtonClick()
                            // The destination depends on where the flow started. Any navigationTo
                            // value other than the two constants returns to the dashboard.
                            when (customer.navigationTo) {
                                Constant.NAVIGATION_ORDERS -> {
                                    findNavController().navigate(R.id.action_additionalInformationFragment_to_ordersFragment)
                                }
                                Constant.NAVIGATION_CUSTOMER_DETAILS -> {
                                    // The customer detail screen receives the name and the full
                                    // customer object as its arguments.
                                    val directions =
                                        AdditionalInformationFragmentDirections.actionAdditionalInformationFragmentToCustomerDetailFragment(
                                            customer.custName,
                                            customer
                                        )
                                    findNavController().navigate(directions)
                                }
                                else -> {
                                    findNavController().navigate(R.id.action_additionalInformationFragment_to_dashboardFragment)
                                }
                            }
                        }
                    },
                    false
                )
            } else {
                // A missing or blank server message is replaced by the generic error string.
                val message = response.body()?.message
                val msg = if (message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message
                AlertMessage.showMessage(mContext, msg)
            }
        } else {
            // For a non-2xx response, this shows the HTTP reason phrase from the status line
            // rather than anything from the body.
            AlertMessage.showMessage(mContext, response.message())
        }
    }

    /**
     * ParseException is declared but not caught here, so if the date conversion throws it, the
     * exception propagates into handleResponse's success path.
     */
    @Throws(ParseException::class)
    private fun scheduleNotification() {

        val intent = Intent(mContext, MyNotificationPublisher::class.java)
        // The tailor's first name comes from the stored user and is null when no user is stored.
        intent.putExtra("tailorName", preferenceManager.getUser()?.firstName)
        intent.putExtra("customerName", customer.custName)
        intent.putExtra("userId", userId)

        // Random request code so each scheduled alarm gets its own PendingIntent
        val notificationId: Int = (1..100).random()

        // With FLAG_UPDATE_CURRENT, if a matching PendingIntent with the same request code already
        // exists, its extras are replaced by this intent's extras.
        val pendingIntent =
            PendingIntent.getBroadcast(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // RTC_WAKEUP treats the value as wall-clock milliseconds and wakes the device when it
        // fires. AlarmManager delivers an alarm whose time has already passed right away, so a
        // past delivery date notifies immediately.
        alarmManager.setExact(
            AlarmManager.RTC_WAKEUP, DateFormatter.formatDateForAlarm(measurement.deliveryDate)
                .timeInMillis, pendingIntent
        )
        LogHelper.i(TAG, "notification scheduled..")

    }
}
