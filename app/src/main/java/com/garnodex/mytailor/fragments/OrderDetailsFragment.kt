/*
 * Shows one tailoring order: the customer's contact header, order number, date, amount, paid or
 * pending status and a list of measurements for the order's garment type, which is fetched from
 * the server. bindViews fills the header from the navigation arguments, wires the click listeners
 * and calls callAPI. The reply is stored in result, and fillInformation then rebuilds the shared
 * mArrayList, where String section titles sit between Measurement rows, through the prepare method
 * chosen by orderType and refreshes the adapter. Tapping the status label or the bill row can flip
 * the order between pending and paid through callAPIChangeOrderStatus; its reply handler updates
 * orderData, may open the invoice screen and redraws. The share menu item is created hidden and is
 * shown only once measurements have loaded.
 */
package com.garnodex.mytailor.fragments

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import com.garnodex.mytailor.R
import com.garnodex.mytailor.adapter.OrderDetailsAdapter
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.dialogs.PhoneNumberHandleDialog
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.model.Measurement
import com.garnodex.mytailor.model.OrderData
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.DateFormatter
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_order_details.*

import retrofit2.Response

/**
 * Implements View.OnClickListener so that one onClick method handles taps on the phone row, the
 * special-notes label, the status label and the generate-bill row, telling them apart by view
 * identity.
 */
class OrderDetailsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Navigation arguments: an optional customer, the order itself and the isFromCustomerPage
     * flag. callAPI dereferences args.orderData with !!, so this screen must always be opened with
     * an order.
     */
    val args: OrderDetailsFragmentArgs by navArgs()
    /**
     * Measurements returned by the order-details request. It is assigned in the success branch of
     * handleResponse just before fillInformation, the prepare methods, getFrontMeasurement and the
     * notes click read it.
     */
    lateinit var result: CustomerMeasurement
    /**
     * Built anew in every bindViews call but always over the same mArrayList instance, so any
     * change to the list has to be followed by notifyDataSetChanged.
     */
    lateinit var mAdapter: OrderDetailsAdapter

    /**
     * Mixed list: String entries are section titles and Measurement entries are rows. shareDetails
     * depends on that split. The field belongs to the fragment instance and outlives view
     * re-creation, which is why fillInformation clears it before refilling.
     */
    val mArrayList = ArrayList<Any>()
    /**
     * Assigned in onCreateOptionsMenu and made visible only by a successful measurement load.
     */
    lateinit var shareMenuItem: MenuItem

    /**
     * The order taken from the arguments. Its status field is changed in place after a successful
     * status change, so status checks and the status label read from here and not from the server
     * reply.
     */
    var orderData: OrderData? = null

    /**
     * Starts at pant-shirt until bindViews copies the order's type. It is sent in the details
     * request and picks the branch in fillInformation.
     */
    var orderType = Constant.CLOTH_TYPE_PANT_SHIRT

    /**
     * Set to true only by the generate-bill confirmation, so that the status-change reply also
     * opens the invoice screen. Every status-change reply resets it, whether it succeeds or fails.
     */
    var shouldNavigateToInvoiceFragment = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed for onCreateOptionsMenu to be called, which creates the share item that
        // handleResponse later reveals.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        // Both blocks stay hidden until data has loaded; fillInformation shows the detail block on
        // each load, but it shows the gents block only for pant-shirt orders.
        llCustomerDetail.visibility = View.GONE
        llGentsLayout.visibility = View.GONE

        // The header is filled from the customer argument when one was passed. The body reads
        // args.customer again rather than the run receiver, which gives the same object.
        args.customer?.run {
            txtCustomerName.text = args.customer?.custName
            txtEmail.text = args.customer?.custEmail

            // A blank or null email shows "-" so the row never looks empty.
            if (args.customer?.custEmail.isNullOrBlank()) {
                txtEmail.text = "-"
            }

            txtPhone.text = args.customer?.custMobile

            // "-" is also the marker onClick checks to skip the phone dialog when there is no
            // number.
            if (args.customer?.custMobile.isNullOrBlank()) {
                txtPhone.text = "-"
            }

            args.customer?.custProfile?.let {
                Utils.loadProfilePicture(mContext, it, imgCustomer)
            }
        }

        // Order data is taken from the arguments only once, kept across view re-creation
        if (orderData == null) {
            args.orderData?.let {
                // When opened from a customer page the header already came from args.customer, so
                // the order's own customer fields are applied only when coming from elsewhere, and
                // then they replace whatever was set above.
                if (!args.isFromCustomerPage) {
                    txtCustomerName.text = it.custName
                    txtEmail.text = it.custEmail
                    if (it.custEmail.isNullOrBlank()) {
                        txtEmail.text = "-"
                    }
                    txtPhone.text = it.custMobile
                    if (it.custMobile.isNullOrBlank()) {
                        txtPhone.text = "-"
                    }

                    // Unlike the customer branch above, this call runs even when custProfile is
                    // null, leaving the null case to Utils.loadProfilePicture.
                    Utils.loadProfilePicture(mContext, it.custProfile, imgCustomer)
                }

                // The order's type replaces the default and decides both the request and which
                // measurement layout fillInformation builds.
                orderType = it.orderType
                orderData = it
            }
        }

        // Shows the amount from the arguments at once; fillInformation later replaces it with the
        // amount in the server reply.
        txtOrderAmount.text = Utils.getPriceWithPlaceHolder(mContext, args.orderData?.amount)

        mAdapter = OrderDetailsAdapter(mContext, mArrayList)

        llPhone.setOnClickListener(this)
        txtSpecialNotes.setOnClickListener(this)

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mAdapter

        txtOrderStatus.setOnClickListener(this)

        llGenerateBill.setOnClickListener(this)

        // Runs on every bindViews, so each time the view is re-created the details are fetched
        // again.
        callAPI()
    }

    /**
     * Pant-shirt layout: a pant title with 8 rows, then a shirt title with 10 rows, for 20 entries
     * in all. It only appends, so the caller has to clear the list first.
     */
    private fun prepareArrayList() {

        mArrayList.add(getString(R.string.pant_details))
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_length,
                getString(R.string.out_seam),
                result.outSeam
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_waist,
                getString(R.string.waist),
                result.waist
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_hip,
                getString(R.string.hips),
                result.hips
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_thigh,
                getString(R.string.thigh),
                result.thigh
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_knee,
                getString(R.string.knee),
                result.knee
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_leg_opening,
                getString(R.string.leg_opening),
                result.legOpening
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_crotch_rise,
                getString(R.string.crotch_or_rise),
                result.crotchRiseInch
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_in_seam,
                getString(R.string.in_seam),
                result.inSeam
            )
        )

        mArrayList.add(getString(R.string.shirt_details))
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_shirt_length,
                getString(R.string.shirt_length),
                result.shirtLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_sleeve_length,
                getString(R.string.sleeve),
                result.sleeveLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_shoulder,
                getString(R.string.shoulders),
                result.shoulders
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_chess,
                getString(R.string.chest),
                result.chest
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_over_arm,
                getString(R.string.over_arm),
                result.overarm
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_wastcoat_length,
                getString(R.string.waist_coat_length),
                result.waistcoatLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_bicep_loose,
                getString(R.string.bicep),
                result.bicep
            )
        )
        // This row does not map to one field; getFrontMeasurement joins chest, stomach and hip
        // front values into one string.
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_front,
                getString(R.string.front),
                getFrontMeasurement()
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_wrist,
                getString(R.string.wrist),
                result.wrist
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_man_neck,
                getString(R.string.neck),
                result.neck
            )
        )
    }

    /**
     * Blouse layout: a front title with 5 rows and a back title with 5 rows, for 12 entries. It
     * appends only.
     */
    private fun prepareArrayListBlouse() {
        mArrayList.add(getString(R.string.blouse_front))

        mArrayList.add(
            Measurement(
                R.drawable.ic_shoulder,
                getString(R.string.shoulder),
                result.shoulder
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_full_shoulder,
                getString(R.string.shoulder_full_length),
                result.shoulderFullLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_front_neck_depth,
                getString(R.string.front_neck_depth),
                result.frontNeckDepth
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_chest,
                getString(R.string.chest_around),
                result.chest
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_waist,
                getString(R.string.waist_around),
                result.waist
            )
        )

        mArrayList.add(getString(R.string.blouse_back))
        mArrayList.add(
            Measurement(
                R.drawable.ic_back_neck_depth,
                getString(R.string.back_neck_depth),
                result.backNeckDepth
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_blouse_length,
                getString(R.string.blouse_length),
                result.blouseLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_sleeve_length,
                getString(R.string.sleeve_length),
                result.sleeveLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_sleeve,
                getString(R.string.sleeves_round),
                result.sleeve
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_armhole,
                getString(R.string.armhole_around),
                result.armHole
            )
        )
    }

    /**
     * Lahenga choli layout: a blouse title with 10 rows, then a lahenga title with 4 rows, for 16
     * entries. It appends only.
     */
    private fun prepareArrayListLahengaCholi() {
        mArrayList.add(getString(R.string.blouse_measurement))

        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_front_neck_depth,
                getString(R.string.front_neck_depth),
                result.frontNeckDepth
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_around_bust,
                getString(R.string.around_bust),
                result.aroundBust
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_neck_to_shoulder,
                getString(R.string.neck_to_shoulder),
                result.neakToShoulder
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_upper_waist,
                getString(R.string.upper_waist),
                result.upperWaist
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_blouse_length,
                getString(R.string.blouse_length),
                result.blouseLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_shoulder,
                getString(R.string.shoulder),
                result.shoulder
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_back_neck_depth,
                getString(R.string.back_neck_depth),
                result.backNeakDepth
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_armhole,
                getString(R.string.around_armholes),
                result.aroundArmholes
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_arm,
                getString(R.string.around_arms),
                result.aroundArms
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_sleeve_length,
                getString(R.string.sleeve_length),
                result.sleevesLength
            )
        )


        mArrayList.add(getString(R.string.lahenga_measurement))
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_waist,
                getString(R.string.waist),
                result.waist
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_hip,
                getString(R.string.hips),
                result.hips
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_waist_to_ankle_length, getString(R.string.waist_to_ankle_lenght), result.waistToAnkleLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_lahenga_full_body_height,
                getString(R.string.full_body_height),
                result.fullBodyHeight
            )
        )
    }

    /**
     * Dress or kurti layout: an upper-side title with 10 rows and a lower-side title with 4 rows,
     * for 16 entries. It appends only.
     */
    private fun prepareArrayListDressKurti() {

        mArrayList.add(getString(R.string.upper_side))

        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_length,
                getString(R.string.dress_length),
                result.dressLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_sleeve_length,
                getString(R.string.sleeve_length),
                result.sleeveLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_neckline,
                getString(R.string.neckline),
                result.neckline
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_upper_bust,
                getString(R.string.upper_bust),
                result.upperBust
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_chest_bust,
                getString(R.string.chest_bust),
                result.chestBust
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_stomach,
                getString(R.string.stomach),
                result.stomach
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_hip,
                getString(R.string.hips),
                result.hip
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_shoulder,
                getString(R.string.shoulders),
                result.shoulder
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress__armhole,
                getString(R.string.arm_hole),
                result.arm_hole
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_waist,
                getString(R.string.waist),
                result.waist
            )
        )

        mArrayList.add(getString(R.string.lower_side))

        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_thigh,
                getString(R.string.thigh),
                result.thigh
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_knee,
                getString(R.string.knee),
                result.knee
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_calf,
                getString(R.string.calf),
                result.calf
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_dress_ankle_hem,
                getString(R.string.ankle_hem),
                result.ankleHem
            )
        )
    }

    /**
     * Gown layout: a single title followed by 11 rows, for 12 entries. It appends only.
     */
    private fun prepareArrayListGown() {

        mArrayList.add(getString(R.string.all_measurement))

        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_length,
                getString(R.string.gown_length),
                result.gownLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_upper_chest,
                getString(R.string.upper_chest),
                result.upperChest
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_chest,
                getString(R.string.chest),
                result.chest
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_waist,
                getString(R.string.waist),
                result.waist
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_stomach,
                getString(R.string.stomach),
                result.stomach
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_hip,
                getString(R.string.hips),
                result.hips
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_shoulder,
                getString(R.string.shoulders),
                result.shoulder
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_full_shoulder,
                getString(R.string.front_neck_depth),
                result.frontNeckDepth
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_sleeve_length,
                getString(R.string.sleeves_length),
                result.sleevesLength
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_sleeve,
                getString(R.string.sleeves_round),
                result.sleevesRound
            )
        )
        mArrayList.add(
            Measurement(
                R.drawable.ic_gown_armhole,
                getString(R.string.arm_hole),
                result.arm_hole
            )
        )
    }

    /**
     * Each of the three parts becomes "0" when null or blank and carries an inch mark; for example
     * chestFront "38", stomach null and hipsFront "40" give 38" - 0" - 40".
     */
    private fun getFrontMeasurement(): String {
        val chest = if (result.chestFront.isNullOrBlank()) "0" else result.chestFront
        val stomach = if (result.stomach.isNullOrBlank()) "0" else result.stomach
        val hips = if (result.hipsFront.isNullOrBlank()) "0" else result.hipsFront

        return "$chest\" - $stomach\" - $hips\""
    }

    /**
     * Without a connection it only shows a message and makes no request. Otherwise it sends
     * user_id, order_id and order_type, runs the call on the IO scheduler and delivers the result
     * on the main thread, because handleResponse updates views.
     */
    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()

            val mMap = HashMap<String, Any?>()
            with(mMap) {
                put("user_id", userId)
                put("order_id", args.orderData!!.orderId)
                // Sends the orderType field, which bindViews set from the order, not the
                // pant-shirt default.
                put("order_type", orderType)
            }

            // The subscription is kept in disposable, a field this class assigns but does not
            // declare.
            disposable = APIClient.getClient().getOrderDetails(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The progress bar is hidden first in both the success and the error path,
                        // so an alert is never covered by it.
                        hideProgressBar()
                        handleResponse(it)
                    }, {
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                    }
                )
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * A null response, an HTTP failure, a null body or a non-success status each end in an alert
     * and leave the screen unchanged. Only a success whose data is non-null fills the screen; with
     * null data nothing happens and share stays hidden.
     */
    private fun handleResponse(response: Response<CommonResponse<CustomerMeasurement>>?) {
        when {
            response == null -> AlertMessage.showMessage(
                mContext,
                getString(R.string.response_error_blank)
            )
            response.isSuccessful -> {
                when {
                    response.body() == null -> AlertMessage.showMessage(
                        mContext,
                        getString(R.string.response_error_blank)
                    )
                    response.body()?.status == Constant.SUCCESS_RESPONSE -> {
                        try {
                            response.body()?.data?.run {

                                // Flag that an interstitial ad should be shown
                                preferenceManager.setBoolean(
                                    PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD,
                                    true
                                )

                                // Must be assigned before fillInformation, which reads it
                                // throughout.
                                result = this
                                fillInformation()

                                // The notes label is shown only when there is a comment to open.
                                if (result.comment.isNullOrBlank()) {
                                    txtSpecialNotes?.visibility = View.GONE
                                } else {
                                    txtSpecialNotes?.visibility = View.VISIBLE
                                }

                                // Revealed only after fillInformation has filled mArrayList, since
                                // sharing builds its text from that list.
                                shareMenuItem.isVisible = true

                            }
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            // Only ArrayIndexOutOfBoundsException is caught here; it is logged and
                            // its message shown when there is one.
                            LogHelper.printStackTrace(e)
                            e.message?.let { msg ->
                                AlertMessage.showMessage(mContext, msg)
                            }
                        }
                    }
                    else -> {
                        // Uses the server's message, or a generic text when that message is null
                        // or blank; let on a nullable value passes null through to isNullOrBlank.
                        AlertMessage.showMessage(
                            mContext,
                            response.body()?.message.let { msg ->
                                if (msg.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong)
                                else msg
                            }
                        )
                    }
                }
            }
            else -> AlertMessage.showMessage(mContext, response.message())
        }
    }

    /**
     * Redraws the whole order from result and orderData and rebuilds the measurement list. It runs
     * after each details load and after each successful status change, so it has to be safe to
     * call more than once.
     */
    private fun fillInformation() {
        llCustomerDetail.visibility = View.VISIBLE
        txtDate.text = DateFormatter.formatDate(result.createdDate, Constant.DATE_FORMATE)
        txtOrderNumber.text = mContext.getString(R.string.hash_place_holder, result.orderId)
        txtOrderAmount.text = Utils.getPriceWithPlaceHolder(mContext, result.amount)

        // STATUS_PAID shows as delivered; every other status value shows as pending.
        txtOrderStatus.text = (if (orderData?.status == Constant.STATUS_PAID) {
            mContext.getString(R.string.delivered)
        } else {
            mContext.getString(R.string.pending)
        })

        if (orderData?.status == Constant.STATUS_PAID) {
            // A null tint keeps the background's own colour for paid orders; pending ones are
            // tinted orange.
            txtOrderStatus.backgroundTintList = null
        } else {
            txtOrderStatus.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorOrange
                )
            )
        }

        txtQty.text = result.qty

        // Clearing first keeps a repeated call, for example after a status change, from appending
        // the same rows twice.
        mArrayList.clear()

        when (orderType) {
            Constant.CLOTH_TYPE_PANT_SHIRT -> {

                // Only pant-shirt shows the gents block, with separate pant and shirt quantities.
                // The shared quantity is made INVISIBLE rather than GONE, so it keeps its space in
                // the layout.
                llGentsLayout.visibility = View.VISIBLE
                txtClothType.text = mContext.getString(R.string.pant_shirt)
                imgClothType.setImageResource(R.drawable.ic_pant_shirt)

                txtQtyLbl.visibility = View.INVISIBLE
                txtQty.visibility = View.INVISIBLE

                txtPantQty.text = result.pantQty
                txtShirtQty.text = result.shirtQty

                // Each flag is shown as yes or no; see setUpSwitchText.
                setUpSwitchText(txtCutBelt, result.cutBelt)
                setUpSwitchText(txtLongBelt, result.longBelt)
                setUpSwitchText(txtSidePocket, result.sidePocket)
                setUpSwitchText(txtSideCrossPocket, result.sideCrossPocket)
                setUpSwitchText(txtWithoutPleat, result.withoutPlit)
                setUpSwitchText(txtPleat, result.plit)

                txtBackPocket.text = result.backPocket
                txtWatchPocket.text = result.watchPocket

                prepareArrayList()
            }
            Constant.CLOTH_TYPE_BLOUSE -> {

                imgClothType.setImageResource(R.drawable.ic_blouse)
                txtClothType.text = mContext.getString(R.string.blouse)

                prepareArrayListBlouse()
            }
            Constant.CLOTH_TYPE_DRESS_KURTI -> {

                imgClothType.setImageResource(R.drawable.ic_dress)
                txtClothType.text = mContext.getString(R.string.dress_kurti)

                prepareArrayListDressKurti()
            }
            Constant.CLOTH_TYPE_LAHENGA_CHOLI -> {

                imgClothType.setImageResource(R.drawable.ic_lahenga)
                txtClothType.text = mContext.getString(R.string.lahenga)

                prepareArrayListLahengaCholi()
            }
            Constant.CLOTH_TYPE_GOWN -> {

                imgClothType.setImageResource(R.drawable.gown)
                txtClothType.text = mContext.getString(R.string.gown)

                prepareArrayListGown()
            }
            else -> {
                // An unknown type is only logged, and the list stays empty after the clear above,
                // so the adapter below shows no rows.
                LogHelper.e(TAG, "invalid orderType $orderType")
            }
        }


        // The adapter holds the same list instance, so this refresh is what makes the new rows
        // appear.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Only the exact string "1" shows yes in the delivered colour; any other value, such as "0" or
     * "", shows no in red.
     */
    fun setUpSwitchText(textView: TextView, value: String) {
        if (value == "1") {
            textView.text = getString(R.string.yes)
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorDelivered))
        } else {
            textView.text = getString(R.string.no)
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed))
        }
    }


    override fun onClick(v: View?) {
        // Counted for every tap before the dispatch below, including taps that end up doing
        // nothing.
        countItemClick()

        when {
            v == llPhone -> {
                // "-" is the placeholder bindViews sets for a missing number, so no dialog opens.
                if (txtPhone.text.toString() != "-") {
                    val phoneNumberHandleDialog =
                        PhoneNumberHandleDialog.newInstance(txtPhone.text.toString())
                    phoneNumberHandleDialog.show(childFragmentManager, null)
                }
            }
            v == txtSpecialNotes -> {
                // The label is made visible after a load only when result has a non-blank comment.
                AlertMessage.showMessage(mContext, getString(R.string.special_notes), result.comment)
            }
            // Only a pending order reacts; the flag is cleared so that confirming marks it paid
            // without opening the invoice. A tap on a paid order does nothing.
            v == txtOrderStatus -> {
                if (orderData == null) {
                    LogHelper.e(TAG, "order data is null...")
                } else if (orderData?.status == Constant.STATUS_PENDING) {
                    shouldNavigateToInvoiceFragment = false
                    AlertMessage.showMessage(
                        mContext,
                        getString(R.string.mark_order_as_paid_confirmation),
                        getString(R.string.yes),
                        getString(R.string.no),
                        object : AlertMessageCallback() {
                            override fun onPositiveButtonClick() {
                                super.onPositiveButtonClick()
                                callAPIChangeOrderStatus()
                            }
                        }
                    )
                }
            }
            v == llGenerateBill -> {
                onGenerateBillClick()
            }
        }
    }

    /**
     * The share item uses MENU_SHARE_DETAIL as its group id, item id and order. It always sits on
     * the action bar but stays hidden until measurements load.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        shareMenuItem = menu.add(
            MENU_SHARE_DETAIL,
            MENU_SHARE_DETAIL,
            MENU_SHARE_DETAIL,
            getString(R.string.share)
        )
            .setIcon(R.drawable.ic_share)
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        shareMenuItem.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Share is the only item handled here; super still runs and its result is returned.
        if (item.itemId == MENU_SHARE_DETAIL) {
            shareDetails()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Used as group id, item id and order value when the share item is created, and matched again
     * in onOptionsItemSelected.
     */
    val MENU_SHARE_DETAIL = 1

    /**
     * Builds plain text from mArrayList: the customer name, then each section title surrounded by
     * line breaks and each row as "title: " plus the inch placeholder string filled with its
     * value. For example, "Pant details" followed by a Waist row of "32" adds a blank line, the
     * title line, then a Waist line.
     */
    private fun shareDetails() {
        val msg = StringBuilder()
        // Prefers the customer argument's name and falls back to the name on the order.
        msg.append(args.customer?.custName ?: args.orderData?.custName)
            .append("\n")

        mArrayList.forEach {
            if (it is Measurement) {
                msg.append(it.title)
                    .append(": ")
                    .append(mContext.getString(R.string.inch_place_holder, it.measurement))
                    .append("\n")
            } else {
                msg
                    .append("\n")
                    .append(it)
                    .append("\n")
            }

        }
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg.toString())
        // ACTION_SEND is started directly without a chooser; if no app can take it, the
        // exception's message is shown in an alert.
        try {
            startActivity(shareIntent)
        } catch (e: Exception) {
            AlertMessage.showMessage(mContext, e.message)
        }

    }

    /**
     * A pending order asks for confirmation first, then marks the order paid and opens the invoice
     * once the reply arrives, through the flag; any other status opens the invoice at once.
     */
    fun onGenerateBillClick() {

        if (orderData == null) {
            LogHelper.e(TAG, "orderData is null...")
            return
        }

        countItemClick()

        if (orderData?.status == Constant.STATUS_PENDING) {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.mark_order_as_paid_confirmation),
                getString(R.string.yes),
                getString(R.string.no),
                object : AlertMessageCallback() {
                    override fun onPositiveButtonClick() {
                        super.onPositiveButtonClick()
                        shouldNavigateToInvoiceFragment = true
                        callAPIChangeOrderStatus()
                    }
                }
            )
        } else {
            navigateToInvoiceFragment()
        }
    }

    /**
     * Passes the customer id and the order to the invoice address screen. It needs orderData to be
     * non-null; both callers check this first.
     */
    fun navigateToInvoiceFragment() {

        val action = OrderDetailsFragmentDirections.actionOrderDetailsFragmentToInvoiceAddressFragment(
            orderData!!.custId,
            orderData
        )
        findNavController().navigate(action)
    }


    /**
     * Sends the opposite of the current local status: pending becomes paid and any other value
     * becomes pending. The order type comes from orderData, not from the orderType field. With no
     * connection it only shows a message.
     */
    private fun callAPIChangeOrderStatus() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()

            val mMap = HashMap<String, Any?>()
            with(mMap) {
                put("user_id", userId)
                put("order_id", orderData!!.orderId)
                put("order_type", orderData!!.orderType)
                put(
                    "status",
                    (if (orderData?.status == Constant.STATUS_PENDING) Constant.STATUS_PAID else Constant.STATUS_PENDING)
                )
            }

            disposable = APIClient.getClient().changeOrderStatus(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressBar()
                        // Passes -1 as the position to the status reply handler.
                        handleResponse(-1, it)
                        // Reset only after the handler has run, so the handler still sees the
                        // value set by the bill confirmation when it decides whether to navigate.
                        shouldNavigateToInvoiceFragment = false
                    }, {
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                        // An error also resets the flag, so a later status-label tap cannot open
                        // the invoice by accident.
                        shouldNavigateToInvoiceFragment = false
                    }
                )
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * Handles the status-change reply with the same checks as the details handler. On success it
     * flips the local status, opens the invoice if the flag asked for it, then redraws.
     */
    private fun handleResponse(
        position: Int,
        response: Response<CommonResponse<Any>>?
    ) {
        when {
            response == null -> AlertMessage.showMessage(
                mContext,
                getString(R.string.response_error_blank)
            )
            response.isSuccessful -> {
                when {
                    response.body() == null -> AlertMessage.showMessage(
                        mContext,
                        getString(R.string.response_error_blank)
                    )
                    response.body()?.status == Constant.SUCCESS_RESPONSE -> {
                        try {

                            // Flips the in-memory status to match what was sent. This keeps the
                            // next request consistent with the server, and fillInformation below
                            // shows it on the status label.
                            orderData?.status = if (orderData?.status == Constant.STATUS_PENDING
                            ) Constant.STATUS_PAID else Constant.STATUS_PENDING

                            // Navigation is started before the redraw below.
                            if (shouldNavigateToInvoiceFragment) {
                                navigateToInvoiceFragment()
                            }
                            fillInformation()

                        } catch (e: Exception) {
                            // Any failure here is only logged, with no alert.
                            LogHelper.printStackTrace(e)
                        }
                    }
                    else -> {
                        // Same fallback as the details handler: the server message, or a generic
                        // text when it is null or blank.
                        AlertMessage.showMessage(
                            mContext,
                            response.body()?.message.let { msg ->
                                if (msg.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong)
                                else msg
                            }
                        )
                    }
                }
            }
            else -> AlertMessage.showMessage(mContext, response.message())
        }
    }


}
