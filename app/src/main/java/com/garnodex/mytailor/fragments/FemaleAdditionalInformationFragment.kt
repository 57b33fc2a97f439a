/*
 * Collects a quantity and special notes for a female garment order, then sends the whole order as
 * one multipart request. That request holds the customer details, the measurements from the
 * navigation arguments and an optional profile picture. onCreate copies the customer and
 * measurement out of the arguments, and onViewCreated prefills the fields when an order id is
 * present. A submit click runs checkValidation, may ask for confirmation when notes are blank,
 * then calls callAPI, which builds the field map and picks an endpoint by cloth type.
 * handleResponse then sets preference flags, schedules a delivery-date alarm and navigates
 * according to customer.navigationTo.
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.ParseException

import kotlinx.android.synthetic.main.fragment_female_additional.view.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class FemaleAdditionalInformationFragment : BaseFragment(), View.OnClickListener {

    val args: AdditionalInformationFragmentArgs by navArgs()
    /**
     * Assigned in onCreate from args; reading it or measurement before onCreate throws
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_female_additional, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()


        //editing existing order. Set value on all views
        LogHelper.i(TAG, args.customer.toString())
        LogHelper.i(TAG, args.measurement.toString())

        // A non-blank orderId marks an existing order being edited, so the saved comment and
        // quantity are put back into the inputs; for a new order the fields stay empty.
        if (!args.customer.orderId.isNullOrBlank()) {
            requireView().edtSpecialNotes.setText(args.measurement.comment)
            requireView().edtQty.setText(args.measurement.qty)
        }
    }

    /**
     * Called from onViewCreated, after the view exists, because requireView() throws before that.
     */
    override fun bindViews() {
        requireView().btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        countItemClick()
        if (v == requireView().btnSubmit) {
            Utils.hideKeyboard(requireView().edtSpecialNotes)
            // Nothing is sent unless the quantity parses to a positive number.
            if (checkValidation()) {
                //show warning message if input is empty
                if (requireView().edtSpecialNotes.text.toString().isBlank()) {
                    // Blank notes do not block submission: the request is sent only if the
                    // positive button is pressed, and cancelling leaves the screen as it is.
                    AlertMessage.showMessage(
                        mContext,
                        null,
                        getString(R.string.special_notes_empty),
                        getString(R.string.continue_),
                        getString(R.string.cancel),
                        object : AlertMessageCallback() {
                            override fun onPositiveButtonClick() {
                                super.onPositiveButtonClick()
                                callAPI()
                            }
                        })

                } else {
                    callAPI()
                }
            }
        }
    }

    /**
     * Returns true only when the trimmed quantity text parses as an Int above zero. For example, "
     * 3 " gives 3 and passes, while "-2", "0", "", "abc" and values beyond Int range all end with
     * qty <= 0, show the mandatory message and return false.
     */
    fun checkValidation(): Boolean {
        var flag = true
        var qty = 0
        try {
            // toInt() throws NumberFormatException for blank, non-numeric or overflowing text; the
            // empty catch leaves qty at 0 so the check below rejects it.
            qty = requireView().edtQty.text.toString().trim().toInt()
        } catch (ex: Exception) {
        }

        if (qty <= 0) {
            AlertMessage.showMessage(mContext, getString(R.string.qty_mandatory))
            flag = false
        }

        return flag
    }


    /**
     * Only runs with a connection; otherwise it shows a message and sends nothing. Every field is
     * wrapped as a RequestBody keyed by the server field name, and the map plus the optional file
     * part go to the endpoint for the garment type.
     */
    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, RequestBody>()

            // order_id is added only when editing; a new order goes without this key.
            if (!args.customer.orderId.isNullOrBlank()) {
                map["order_id"] = createRequestBody(args.customer.orderId!!)
            }
            map["user_id"] = createRequestBody(userId)
            // cust_id is likewise sent only when the customer already has one.
            if (!args.customer.custId.isNullOrBlank()) {
                map["cust_id"] = createRequestBody(args.customer.custId!!)
            }
            map["cust_name"] = createRequestBody(customer.custName)
            map["cust_address"] = createRequestBody(customer.custAddress)
            map["cust_email"] = createRequestBody(customer.custEmail)
            map["cust_mobile"] = createRequestBody(customer.custMobile)
            map["cust_city"] = createRequestBody(customer.custCity)
            map["amount"] = createRequestBody(measurement.amount)
            map["advance_amount"] = createRequestBody(measurement.advanceAmount)
            map["delivery_date"] = createRequestBody(measurement.deliveryDate)

            // Blank text falls back to "0", though checkValidation has already rejected blank
            // input before this point.
            map["qty"] =
                createRequestBody(if (requireView().edtQty.text.toString().isBlank()) "0" else requireView().edtQty.text.toString())
            map["comment"] =
                createRequestBody(requireView().edtSpecialNotes.text.toString().trim())

            //profile pic
            var filePart: MultipartBody.Part? = null
            // The picture part is built only when a local file path is set; otherwise filePart
            // stays null and is passed to the endpoint as null.
            if (args.customer.localProfliePicPath != null) {
                filePart = Utils.createMulitPartFile(
                    mContext,
                    "cust_profile",
                    File(args.customer.localProfliePicPath!!)
                )
            }

            //based on cloth type, add measurement into map
            if (measurement.localClothType == Constant.CLOTH_TYPE_BLOUSE) {

                // Each cloth type sends its own set of keys, and the keys must match what its
                // endpoint expects. The same model property can go out under different keys: here
                // shoulders becomes "shoulder", while the dress/kurti branch sends the separate
                // shoulder property under that key.
                map["shoulder"] = createRequestBody(measurement.shoulders)
                map["shoulder_full_length"] = createRequestBody(measurement.shoulderFullLength)
                map["front_neck_depth"] = createRequestBody(measurement.frontNeckDepth)
                map["chest"] = createRequestBody(measurement.chest)
                map["waist"] = createRequestBody(measurement.waist)
                map["back_neck_depth"] = createRequestBody(measurement.backNeckDepth)
                map["blouse_length"] = createRequestBody(measurement.blouseLength)
                map["sleeve_length"] = createRequestBody(measurement.sleeveLength)
                map["sleeve"] = createRequestBody(measurement.sleeve)
                map["armhole"] = createRequestBody(measurement.armHole)
            } else if (measurement.localClothType == Constant.CLOTH_TYPE_LAHENGA_CHOLI) {
                // Lahenga choli adds bust, arm and length fields on top of the blouse-style neck
                // and shoulder fields.
                map["front_neck_depth"] = createRequestBody(measurement.frontNeckDepth)
                map["around_bust"] = createRequestBody(measurement.aroundBust)
                map["neak_to_shoulder"] = createRequestBody(measurement.neakToShoulder)
                map["upper_waist"] = createRequestBody(measurement.upperWaist)
                map["blouse_length"] = createRequestBody(measurement.blouseLength)
                map["shoulder"] = createRequestBody(measurement.shoulders)
                map["back_neak_depth"] = createRequestBody(measurement.backNeckDepth)
                map["around_armholes"] = createRequestBody(measurement.aroundArmholes)
                map["around_arms"] = createRequestBody(measurement.aroundArms)
                map["sleeves_length"] = createRequestBody(measurement.sleevesLength)
                map["waist"] = createRequestBody(measurement.waist)
                map["hips"] = createRequestBody(measurement.hips)
                map["waist_to_ankle_length"] = createRequestBody(measurement.waistToAnkleLength)
                map["full_body_height"] = createRequestBody(measurement.fullBodyHeight)
            } else if (measurement.localClothType == Constant.CLOTH_TYPE_DRESS_KURTI) {
                // Dress/kurti reads shoulder and arm_hole rather than shoulders and armHole, and
                // sends hips under the singular key "hip".
                map["shoulder"] = createRequestBody(measurement.shoulder)
                map["neckline"] = createRequestBody(measurement.neckline)
                map["arm_hole"] = createRequestBody(measurement.arm_hole)
                map["upper_bust"] = createRequestBody(measurement.upperBust)
                map["chest_bust"] = createRequestBody(measurement.chestBust)
                map["waist"] = createRequestBody(measurement.waist)
                map["stomach"] = createRequestBody(measurement.stomach)
                map["hip"] = createRequestBody(measurement.hips)
                map["thigh"] = createRequestBody(measurement.thigh)
                map["knee"] = createRequestBody(measurement.knee)
                map["calf"] = createRequestBody(measurement.calf)
                map["ankle_hem"] = createRequestBody(measurement.ankleHem)
                map["dress_length"] = createRequestBody(measurement.dressLength)
                map["sleeve_length"] = createRequestBody(measurement.sleevesLength)
            } else if (measurement.localClothType == Constant.CLOTH_TYPE_GOWN) {
                // Gown shares arm_hole with dress/kurti but uses shoulders like blouse.
                map["gown_length"] = createRequestBody(measurement.gownLength)
                map["upper_chest"] = createRequestBody(measurement.upperChest)
                map["chest"] = createRequestBody(measurement.chest)
                map["waist"] = createRequestBody(measurement.waist)
                map["stomach"] = createRequestBody(measurement.stomach)
                map["hips"] = createRequestBody(measurement.hips)
                map["shoulder"] = createRequestBody(measurement.shoulders)
                map["front_neck_depth"] = createRequestBody(measurement.frontNeckDepth)
                map["sleeves_length"] = createRequestBody(measurement.sleevesLength)
                map["sleeves_round"] = createRequestBody(measurement.sleevesRound)
                map["arm_hole"] = createRequestBody(measurement.arm_hole)
            }

            // The endpoint is chosen from the same cloth type that chose the fields above. Any
            // other type throws here, after the progress bar is already shown, so a new cloth type
            // needs both a field branch and an endpoint branch.
            val observable = when (measurement.localClothType) {
                Constant.CLOTH_TYPE_BLOUSE -> {
                    APIClient.getClient().addBlouse(map, filePart)
                }
                Constant.CLOTH_TYPE_LAHENGA_CHOLI -> {
                    APIClient.getClient().addLahengaCholi(map, filePart)
                }
                Constant.CLOTH_TYPE_DRESS_KURTI -> {
                    APIClient.getClient().addDressKurti(map, filePart)
                }
                Constant.CLOTH_TYPE_GOWN -> {
                    APIClient.getClient().addGown(map, filePart)
                }
                else -> {
                    throw  RuntimeException("Invalid cloth type ${measurement.localClothType}")
                }
            }


            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // since both handlers touch views and show dialogs; each path hides the progress bar
            // first.
            disposable = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        hideProgressBar()
                        handleResponse(result)
                    }) { throwable ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(throwable))
                    }

        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * Checks run in this order: null response, non-2xx HTTP status, null body, then a status other
     * than SUCCESS_RESPONSE; only the last, successful case changes preferences, schedules an
     * alarm or navigates.
     */
    private fun handleResponse(response: Response<CommonResponse<Any>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else {
            if (response.isSuccessful) {
                if (response.body() == null) {
                    AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
                } else {
                    if (response.body()?.status == Constant.SUCCESS_RESPONSE) {

                        // These two flags are only ever set to true here, after a successful save.
                        preferenceManager.setBoolean(
                            PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD,
                            true
                        )
                        preferenceManager.setBoolean(
                            PreferenceManager.SHOW_REVIEW_DIALOG,
                            true
                        )
                        // Scheduled before the dialog appears, so the alarm exists even if the
                        // user never presses OK.
                        scheduleNotification()


                        // Navigation happens only from the OK button of this dialog, which has no
                        // negative button.
                        AlertMessage.showMessage(
                            mContext,
                            null,
                            response.body()!!.message,
                            getString(R.string.ok),
                            null,
                            object : AlertMessageCallback() {
                                override fun onPositiveButtonClick() {
                                    super.onPositiveButtonClick()
                                    // navigationTo chooses where to return: the orders list, the
                                    // customer detail screen (given the name and customer object
                                    // as arguments), or the dashboard for any other value.
                                    when (customer.navigationTo) {
                                        Constant.NAVIGATION_ORDERS -> {
                                            //from orders screen
                                            findNavController().navigate(
                                                R.id.action_femaleAdditionalInformationFragment_to_ordersFragment
                                            )
                                        }
                                        Constant.NAVIGATION_CUSTOMER_DETAILS -> {

                                            //from customer details screen
                                            val action =
                                                FemaleAdditionalInformationFragmentDirections.actionFemaleAdditionalInformationFragmentToCustomerDetailFragment(
                                                    customer.custName,
                                                    customer
                                                )
                                            findNavController().navigate(
                                                action
                                            )
                                        }
                                        else -> {
                                            //from dashboard screen
                                            findNavController().navigate(
                                                R.id.action_femaleAdditionalInformationFragment_to_dashboardFragment
                                            )
                                        }
                                    }
                                }
                            }, false
                        )
                    } else {
                        // Uses the server's message when it is non-blank, else the generic error
                        // string; for example, a null or "  " message shows the fallback.
                        AlertMessage.showMessage(
                            mContext, response.body()?.message.takeUnless { it.isNullOrBlank() }
                                ?: getString(R.string.response_error_some_thing_went_wrong)
                        )
                    }
                }
            } else {
                // For a non-2xx response this shows the HTTP status message, not the body.
                AlertMessage.showMessage(mContext, response.message())
            }
        }
    }

    /**
     * Sets an alarm that broadcasts to MyNotificationPublisher at the order's delivery time. The
     * tailor name, customer name and user id travel as intent extras.
     */
    @Throws(ParseException::class)
    private fun scheduleNotification() {
        val notificationIntent = Intent(mContext, MyNotificationPublisher::class.java)

        val user = preferenceManager.getUser()
        // If getUser() returns null, the tailorName extra is stored as null.
        notificationIntent.putExtra("tailorName", user?.firstName)
        notificationIntent.putExtra("customerName", customer.custName)
        notificationIntent.putExtra("userId", userId)

        // The request code is drawn at random from 1 to 100. Two orders that draw the same code
        // produce matching PendingIntents, so FLAG_UPDATE_CURRENT updates the existing one and the
        // newer alarm replaces the earlier one.
        val pendingIntent = PendingIntent.getBroadcast(
            mContext,
            (1..100).random(), notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val alarmManager: AlarmManager =
            mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // RTC_WAKEUP treats the time as wall-clock milliseconds and wakes the device; setExact
        // asks for delivery at that moment rather than a batched window.
        alarmManager.setExact(
            AlarmManager.RTC_WAKEUP,
            DateFormatter.formatDateForAlarm(
                measurement.deliveryDate
            ).timeInMillis,
            pendingIntent
        )

        LogHelper.i(TAG, "notification scheduled..")
    }
}
