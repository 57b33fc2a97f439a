/*
 * Sells one yearly subscription through Google Play Billing and reports a new purchase to the
 * server. When the view is created and the device is online, initializeBilling builds a
 * BillingClient and connects it. After a successful setup, querySkuDetails loads the price and
 * enables the subscribe button, and queryPurchase checks purchases that already exist. Results
 * from the purchase flow (purchasesUpdatedListener) and from queryPurchase both pass through
 * handlePurchase. It records the subscribed flag, acknowledges the purchase, and then either
 * updates the layout or calls callAPI. callAPI ends in a success message that notifies
 * userSubscriptionCallback, so that field must be set before the user presses OK.
 */
package com.garnodex.mytailor.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseDialog
import com.garnodex.mytailor.interfaces.UserSubscriptionCallback
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.dialog_subscription.*

class SubscriptionDialog : BaseDialog(), View.OnClickListener {
    // ------Objects------//
    private var billingClient: BillingClient? = null
    private var skuDetails: SkuDetails? = null
    lateinit var userSubscriptionCallback : UserSubscriptionCallback

    // Receives the result of launchBillingFlow. Only an OK code with a non-null list reaches
    // handlePurchase, which marks each purchase as new. A cancel or any other code is only logged,
    // and the dialog stays open.
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    handlePurchase(purchase, false)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                LogHelper.e(TAG, "Handle an error caused by a user cancelling the purchase flow")
            } else {
                // Handle any other error codes.
                LogHelper.e(TAG, "Handle any other error codes.")
            }
        }

     // Only purchases in the PURCHASED state change anything; pending purchases, which
     // enablePendingPurchases allows, pass through untouched. For example, a queried purchase that
     // is auto-renewing sets the flag to true, hides the button and shows the already-subscribed
     // text. A new purchase from the flow goes to callAPI instead.
     fun handlePurchase(purchase: Purchase?, isFromQueryPurchase : Boolean) {
        LogHelper.i(TAG, "handlePurchase isFromQueryPurchase=$isFromQueryPurchase")
        LogHelper.i(TAG, "purchase==$purchase")
        if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            preferenceManager.setSubscribed(true)
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // The client is never null here, because both callers run only after
                // initializeBilling has built it. The acknowledgement callback is empty, so its
                // result is not checked.
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams
                ) { }
            }
            if (isFromQueryPurchase) {
                if (purchase.isAutoRenewing) {
                    // User is still active he has not cancelled.
                    btnSubscribeNow.visibility = View.GONE
                    txtAlreadySubscribed.visibility = View.VISIBLE
                    txtPricingDesc.visibility = View.GONE
                    txtHowToCancelSubscription.visibility = View.VISIBLE

                } else {
                    // User has cancelled but user has already paid for it.
                    // Once its expired subscription will be cancelled.
                    preferenceManager.setSubscribed(false)
                    LogHelper.i(
                        TAG,
                        "User has cancelled but user has already paid for it.Once its expired subscription will be cancelled."
                    )
                }
            } else {
                LogHelper.i(TAG, "User come through payment just now. So dismiss dialog")
                callAPI(purchase)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        imgClose.setOnClickListener(this)

        // The button stays disabled until fillUpData has a SkuDetails, because launchPurchaseFlow
        // uses skuDetails!!.
        btnSubscribeNow.isEnabled = false

        if (Utils.isConnectedToIntenet(mContext)) {
            initializeBilling()
        } else {
            Utils.showToast(mContext, getString(R.string.internet_not_connected))
            dismiss()
        }

        btnSubscribeNow.setOnClickListener { launchPurchaseFlow() }
    }

    override fun onClick(v: View?) {
        if (v == imgClose) {
            dismiss()
        }
    }

    fun initializeBilling() {
        showProgressBar()
        billingClient =
            BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any code other than OK starts neither query. A disconnect is only logged, and no
                // reconnect is attempted.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    querySkuDetails()
                    queryPurchase()
                }

            }

            override fun onBillingServiceDisconnected() {
                LogHelper.e(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    fun querySkuDetails() {
        // Asks for one subscription product ID and uses the first entry that comes back. A null or
        // empty list leaves the button disabled.
        val skuList: MutableList<String> = ArrayList<String>()
        skuList.add("tailor6033")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient?.querySkuDetailsAsync(params.build()
        ) { billingResult, skuDetailsList ->
            hideProgressBar()
            // Process the result.
            if (skuDetailsList != null) {
                if (skuDetailsList.isNotEmpty()) {
                    skuDetails = skuDetailsList[0]
                    fillUpData()
                }
            }
        }
    }

     fun queryPurchase() {
        val queryPurchasesResult =
            billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
        if ((queryPurchasesResult.purchasesList == null) || queryPurchasesResult.purchasesList!!.isEmpty()) {
            LogHelper.i(TAG, "query purchases list is either null or empty")
            preferenceManager.setSubscribed(false)
        } else {
            for (i in queryPurchasesResult.purchasesList!!.indices) {
                LogHelper.i(TAG, "from query purchases")
                handlePurchase(queryPurchasesResult.purchasesList!![i], true)
            }
        }
    }

    private fun fillUpData() {
        // Builds the button text from the product's formatted price, a slash and the localized
        // year string.
        btnSubscribeNow.text = "${skuDetails?.price} / ${getString(R.string.year)}"
        txtPricingDesc.text = getString(R.string.you_will_charged_each_year, skuDetails?.price)
        btnSubscribeNow.isEnabled = true
    }

     fun launchPurchaseFlow() {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails!!)
            .build()
        // This call only opens the Play purchase screen. The purchase itself arrives later in
        // purchasesUpdatedListener, and the code returned here is only logged.
        val responseCode = billingClient!!.launchBillingFlow(requireActivity(), flowParams).responseCode
        LogHelper.i(TAG, "response code==$responseCode")
    }

    override fun onDestroy() {
        // endConnection is wrapped so that an exception from it still lets super.onDestroy run.
        try {
            billingClient?.endConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    // Sends the user ID, order ID, purchase token and purchase time, all as strings, to
    // orderPurchase on an IO thread and handles the result on the main thread. A success, an error
    // and having no connection all lead to the same success message, because the subscribed flag
    // is already stored locally.
    private fun callAPI(purchase: Purchase) {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgress()
            val params = HashMap<String, String>()
            params["user_id"] = preferenceManager.getString(PreferenceManager.USER_ID)
            params["order_id"] = purchase.orderId
            params["purchase_token_id"] = purchase.purchaseToken
            params["purchase_time"] = purchase.purchaseTime.toString()

            disposable = APIClient.getClient().orderPurchase(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showSuccessMessageAndClose()
                }, {
                    showSuccessMessageAndClose()
                })
        } else {
            showSuccessMessageAndClose()
        }
    }

     // Hides the progress view and shows a message box. Pressing its OK button calls
     // userSubscriptionCallback and then dismisses. If userSubscriptionCallback was never
     // assigned, that call throws UninitializedPropertyAccessException.
     fun showSuccessMessageAndClose() {
         hideProgress()
         AlertMessage.showMessage(
             mContext, null,
             getString(R.string.subscription_successful),
             getString(R.string.ok), null, object : AlertMessageCallback() {
                 override fun onPositiveButtonClick() {
                     super.onPositiveButtonClick()
                     userSubscriptionCallback.onUserSubscriptionSuccess()
                     dismiss()
                 }
             }, false
         )
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog non-cancelable, so it closes only through imgClose, the offline path or
        // the success message.
        isCancelable = false
    }

    fun showProgress() {
        // The ?. skips the change when the synthetic lookup finds no view.
        subscriptionProgress?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        subscriptionProgress?.visibility = View.GONE
    }
}
