/*
 * Sells one yearly subscription through Play Billing and shows either the offer or an
 * already-subscribed state. bindViews disables the subscribe button and, when online, calls
 * initializeBilling to connect the client. Once setup succeeds, querySkuDetails loads the product
 * and re-enables the button through fillUpData, and queryPurchase checks subscriptions already on
 * the account. Results from queryPurchase and from the purchase flow both pass through
 * handlePurchase. It stores the subscribed flag in preferences, acknowledges the purchase if
 * needed, and then either switches the views (existing purchase) or reports the new purchase with
 * callAPI and closes the screen. skuDetails and billingClient are shared between these steps, and
 * launchPurchaseFlow depends on skuDetails having been loaded first.
 */
package com.garnodex.mytailor.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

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
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.customviews.MyButton
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class SubscriptionActivity : BaseActivity() {

    /**
     * Holds the first product returned by querySkuDetails and is null until that query succeeds;
     * launchPurchaseFlow force-unwraps it.
     */
    private var skuDetails: SkuDetails?= null
    /**
     * Built only in initializeBilling, so it stays null when the device was offline at startup;
     * queryPurchase and handlePurchase force-unwrap it and run only after it is built.
     */
    private var billingClient: BillingClient?= null

    /**
     * Receives the outcome of a flow started by launchPurchaseFlow. Only an OK code with a
     * non-null list is acted on, and each of those purchases is treated as new
     * (isFromQueryPurchase false).
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase, false)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            LogHelper.e(tag, "Handle an error caused by a user cancelling the purchase flow")
        } else {
            // Handle any other error codes.
            LogHelper.e(tag, "Handle any other error codes.")
        }
    }

    /**
     * Only purchases in the PURCHASED state change anything; null or pending purchases are logged
     * and otherwise ignored. isFromQueryPurchase is true for purchases already on the account and
     * false for ones just completed in the flow.
     */
    fun handlePurchase(purchase: Purchase?,isFromQueryPurchase:Boolean) {
        LogHelper.i(tag,"handlePurchase isFromQueryPurchase=$isFromQueryPurchase")
        LogHelper.i(tag,"purchase==$purchase")
        if(purchase != null)
        {
            if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
            {
                // Set before the auto-renew check, so an existing purchase that no longer
                // auto-renews ends with the flag reset to false further down.
                preferenceManager.setSubscribed(true)
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build();
                    billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    }
                }
                if(isFromQueryPurchase)
                {
                    // An auto-renewing existing subscription hides the price button and
                    // description and shows the already-subscribed and how-to-cancel texts.
                    if(purchase.isAutoRenewing)
                    {
                        val btnSubscribeNow=findViewById<MyButton>(R.id.btnSubscribeNow)
                        btnSubscribeNow.visibility= View.GONE
                        val txtDescription=findViewById<MyTextView>(R.id.txtDescription)
                        txtDescription.visibility= View.GONE
                        val txtAlreadySubscribed=findViewById<MyTextView>(R.id.txtAlreadySubscribed)
                        txtAlreadySubscribed.visibility=View.VISIBLE
                        val txtHowToCancelSubscription=findViewById<MyTextView>(R.id.txtHowToCancelSubscription)
                        txtHowToCancelSubscription.visibility=View.VISIBLE
                    }
                    else
                    {
                        // A subscription that is still PURCHASED but no longer auto-renewing is
                        // stored as not subscribed, even while its paid period runs.
                        preferenceManager.setSubscribed(false)
                        LogHelper.i(tag,"User has cancelled but user has already paid for it.Once its expired subscription will be cancelled.")
                    }
                }
                else
                {
                    LogHelper.i(tag,"User come through payment just now. So dismiss dialog")
                    // A purchase just completed in the flow is sent to the server, and the screen
                    // closes after the success dialog whatever the server answers.
                    callAPI(purchase)
                }
            }
       }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_subscription)
        bindViews()
    }

    override fun bindViews() {
        val toolbar=findViewById<LinearLayout>(R.id.mToolbarContainer)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        val txtToolbarTitle=findViewById<MyTextView>(R.id.txtToolbarTitle)
        txtToolbarTitle.setTextColor(Color.WHITE)
        setUpToolbar(getString(R.string.remove_ads))
        // Stays disabled until fillUpData has a product to show, so a click cannot reach
        // launchPurchaseFlow while skuDetails is null.
        findViewById<MyButton>(R.id.btnSubscribeNow).isEnabled=false
        // When offline the billing client is never created, so only the message shows and the
        // button stays disabled.
        if(Utils.isConnectedToIntenet(mContext))
        {
            initializeBilling()
        }
        else
        {
            AlertMessage.showMessage(mContext,getString(R.string.internet_not_connected))
        }
        findViewById<MyButton>(R.id.btnSubscribeNow).setOnClickListener {
            launchPurchaseFlow()
        }
    }

    fun initializeBilling()
    {
        // The SKU query callback hides this; if setup does not return OK, nothing in this path
        // hides it.
        showProgressBar()
        billingClient = BillingClient.newBuilder(mContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Product details and existing purchases are queried only once the connection
                // reports OK. A disconnect is only logged and no reconnect is attempted.
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    querySkuDetails()
                    queryPurchase()
                }
            }
            override fun onBillingServiceDisconnected() {
                LogHelper.e(tag,"onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Queries a single hard-coded subscription id. The callback always hides the progress bar,
     * keeps only the first result and shows it; a null or empty list leaves the button disabled.
     */
    fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("tailor6033")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        if(billingClient != null)
        {
            billingClient?.querySkuDetailsAsync(params.build()
            ) { billingResult, skuDetailsList ->
                hideProgressBar()
                // Process the result.
                if(skuDetailsList != null && !skuDetailsList.isEmpty())
                {
                    for (skuDetails in skuDetailsList)
                    {
                        this.skuDetails=skuDetails
                        break
                    }
                    fillUpData()
                }
            }
        }
    }

    fun queryPurchase()
    {
        // Returns the account's subscription purchases directly rather than through a callback.
        // Each one is handled as an existing purchase, and a null or empty list marks the user as
        // not subscribed.
        val result=billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
        if(result.purchasesList != null && !result.purchasesList.isEmpty())
        {
            for(i in 0 until result.purchasesList.size)
            {
                LogHelper.i(tag,"from query purchases")
                handlePurchase(result.purchasesList[i], true)
            }
        }
        else
        {
            LogHelper.i(tag,"query purchases list is either null or empty")
            preferenceManager.setSubscribed(false)
        }
    }

    private fun fillUpData()
    {
        findViewById<MyTextView>(R.id.txtDescription).text = skuDetails?.description
        // The price is the store's formatted price string, to which " / Year" is appended for the
        // button label.
        findViewById<MyButton>(R.id.btnSubscribeNow).text="${skuDetails?.price} / Year"
        findViewById<MyTextView>(R.id.txtPricingDesc).text=getString(R.string.you_will_charged_each_year,skuDetails?.price)
        findViewById<MyButton>(R.id.btnSubscribeNow).isEnabled=true
    }

    fun launchPurchaseFlow()
    {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails!!)
            .build()
        // This only logs whether the flow could be launched; the purchase result arrives later in
        // purchasesUpdatedListener.
        val responseCode = billingClient?.launchBillingFlow(this, billingFlowParams)!!.responseCode
        LogHelper.i(tag,"response code==$responseCode")
    }

    override fun onDestroy() {
        try
        {
            // Any exception during teardown is only printed, so super.onDestroy still runs.
            billingClient?.endConnection()
        }
        catch (e:Exception)
        {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    private fun callAPI(purchase:Purchase){
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map:HashMap<String,Any> = HashMap()
            // userId is force-unwrapped. purchaseTime is in milliseconds and is sent as a string
            // along with the order id and token.
            map["user_id"]=userId!!
            map["order_id"]=purchase.orderId
            map["purchase_token_id"]=purchase.purchaseToken
            map["purchase_time"]=purchase.purchaseTime.toString()
            // The request runs on the io scheduler and delivers its result on the main thread.
            // Success and error both show the same success dialog, and the subscription is passed
            // to setDisposable.
            setDisposable(APIClient.getClient().orderPurchase(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Response<CommonResponse<Any?>>>{
                showSuccessMessageAndClose()
            },Consumer<Throwable>{
                showSuccessMessageAndClose()
            }))
        }
        else{
           showSuccessMessageAndClose()
        }
    }

    fun showSuccessMessageAndClose()
    {
        hideProgressBar()
        // Only the positive button closes the activity after a successful purchase.
        AlertMessage.showMessage(mContext,null,getString(R.string.subscription_successful),getString(R.string.ok),null,object :AlertMessageCallback()
        {
            override fun onPositiveButtonClick() {
                super.onPositiveButtonClick()
                finish()
            }
        },false)
    }
}
