/*
 * Hosts the app's main screen: a navigation host tied to a bottom navigation bar, a toolbar and
 * window theme, and the ad and billing setup. On every destination change, a listener sets the
 * toolbar title, the up arrow and a blue or white theme. Arriving at the dashboard also runs the
 * review prompt and the interstitial ad check, each of which checks its own preference flags. At
 * startup the screen asks the server for the app version and connects to Play Billing to query
 * subscriptions. The subscription result is saved in preferences and passed to the current
 * fragment. Logout clears preferences, cancels reminder alarms and notifications, and restarts at
 * language selection.
 */
package com.garnodex.mytailor.activity

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.model.AppVersion
import com.garnodex.mytailor.notifications.MyNotificationPublisher
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class MainActivity : BaseActivity() {
    /**
     * Stays null until checkForSubscriptions builds it; queryPurchase and handlePurchase both use
     * this same instance.
     */
    private var billingClient: BillingClient? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mobile ads are initialized before the layout exists, so later interstitial requests run
        // on an initialized SDK; the completion callback does nothing.
        MobileAds.initialize(this) { }
        setContentView(R.layout.activity_main)
        bindViews()
    }

    /**
     * Sets up the toolbar and navigation before the version check and the billing connection
     * start, so results that arrive later find the views ready.
     */
    override fun bindViews() {
        setUpToolbar("")
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_back_blue)
        }
        showToolbarDivider()
        val navController = findNavController(R.id.nav_host_fragment)
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav)
        bottomNavigationView.setupWithNavController(navController)
        // The listener runs on every destination change, including the first destination shown, so
        // title, up arrow and theme are always set again rather than carried over.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            val title: String = arguments?.getString("dynamicTitle") ?: destination.label.toString()
            this.setToolbarTitle(title)
            supportActionBar?.setDisplayHomeAsUpEnabled(destination.id != R.id.dashboardFragment)

            // These calls run on every return to the dashboard; preference flags stop repeat
            // prompts once the user answers or an ad has opened.
            if (destination.id == R.id.dashboardFragment) {
                showReviewDialog()
                showInterstitialAd()
            }
            // Only these three destinations use the blue theme; every other destination resets to
            // white, so going back from a blue screen restores the white look.
            when (destination.id) {
                R.id.addInvoiceAddressFragment,
                R.id.customerInformationFragment, R.id.resetPasswordFragment -> {
                    setBlueTheme()
                }
                else -> {
                    setWhiteTheme()
                }
            }
        }

        callAPIGetAppVersion()
        checkForSubscriptions()
    }

    private fun showReviewDialog() {
        // The prompt appears only while SHOW_REVIEW_DIALOG is true and IS_REVIEW_GIVEN is false.
        // "Rate now" sets the second flag and "No thanks" clears the first, so either answer stops
        // future prompts.
        if (preferenceManager.getBoolean(PreferenceManager.SHOW_REVIEW_DIALOG) && !preferenceManager.getBoolean(PreferenceManager.IS_REVIEW_GIVEN)) {
            AlertMessage.showMessage(mContext, getString(R.string.rate_this_app), getString(R.string.rate_this_app_desc), getString(R.string.rate_now), getString(
                    R.string.no_thanks), object : AlertMessageCallback() {
                override fun onPositiveButtonClick() {
                    super.onPositiveButtonClick()
                    preferenceManager.setBoolean(PreferenceManager.IS_REVIEW_GIVEN, true)
                    openPlayStoreToGiveReview()
                }

                override fun onNegativeButtonClick() {
                    super.onNegativeButtonClick()
                    preferenceManager.setBoolean(PreferenceManager.SHOW_REVIEW_DIALOG, false)
                }
            }, false)
        }
    }

    private fun openPlayStoreToGiveReview() {
        // The market scheme opens the store app; if no activity handles it, the catch opens the
        // web store page instead.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task. The web fallback intent carries none of these flags.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * When offline, this shows a message and sends no request. The progress bar is hidden on both
     * the success path and the error path.
     */
    fun callAPILogout() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String?, Any?>()
            // userId comes from BaseActivity and is the only field sent to the logout endpoint.
            map["user_id"] = userId
            disposable = APIClient.getClient().logout(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        hideProgressBar()
                        handleResponse(response)
                    }) { throwable ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(throwable!!))
                    }
        } else AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
    }

    /**
     * There are four outcomes: a null response or a null body shows the blank-response error; a
     * success status tears down the session; any other status shows the server message, or a
     * generic error if that message is blank; a non-2xx HTTP reply shows the HTTP message.
     */
    private fun handleResponse(response: Response<CommonResponse<Any?>>?) {
        when {
            response == null -> {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            }
            response.isSuccessful -> {
                if (response.body() == null) {
                    AlertMessage.showMessage(mContext, getString(
                            R.string.response_error_blank))
                } else {
                    val success = response.body()!!.status == Constant.SUCCESS_RESPONSE
                    if (success) {
                        // Preferences are cleared first, so login and subscription flags are gone
                        // before the next screen reads them.
                        preferenceManager.clear()
                        val alarmManager = mContext.getSystemService(ALARM_SERVICE) as AlarmManager
                        try {
                            // Delivery reminders are scheduled under a random request code from 1 to 100.
                            for (requestCode in 1..100)
                                // A PendingIntent matches for cancel by component and request
                                // code, so a matching intent is rebuilt for each code from 1 to
                                // 100. Any failure stops the loop and is only logged.
                                alarmManager.cancel(PendingIntent.getBroadcast(mContext, requestCode, Intent(mContext, MyNotificationPublisher::class.java), PendingIntent.FLAG_UPDATE_CURRENT))
                        } catch (e: Exception) {
                            LogHelper.printStackTrace(e)
                        }

                        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancelAll()
                        startActivity(Intent(mContext, LanguageSelectionActivity::class.java))
                        // finishAffinity closes every activity in this task, so pressing back on
                        // language selection cannot return to a logged-in screen.
                        finishAffinity()
                    } else {
                        val msg = if (response.body()!!.message.isNullOrBlank()) getString(
                                R.string.response_error_some_thing_went_wrong) else response.body()!!.message
                        AlertMessage.showMessage(mContext, msg!!)
                    }
                }
            }
            else -> {
                AlertMessage.showMessage(mContext, response.message())
            }
        }
    }

    /**
     * Runs quietly: no progress bar, no offline message, and the error handler discards any
     * failure, so the version check never blocks the user.
     */
    private fun callAPIGetAppVersion() {
        if (Utils.isConnectedToIntenet(mContext)) {
            val map = HashMap<String?, Any?>()
            map["device_type"] = Constant.DEVICE_TYPE
            disposable = APIClient.getClient().getAppVersion(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        handleResponseAppVersion(response)
                    }) { throwable -> }
        }
    }

    private fun handleResponseAppVersion(response: Response<AppVersion>?) {
        // The check goes ahead only for an HTTP success whose status field equals
        // SUCCESS_RESPONSE.
        if (response != null && response.isSuccessful && response.body()?.status == Constant.SUCCESS_RESPONSE) {
            handleAppVersion(response.body())
        }
    }

    private fun handleAppVersion(appVersion: AppVersion?) {
        if (appVersion != null) {
            // The integer versionCode is compared with the server version parsed as a float. For
            // example, local 12 and server "13" gives 12 < 13.0 and prompts; server "12" does not.
            val localDeviceVersion = packageManager.getPackageInfo(packageName, 0).versionCode
            val versionFromServer = appVersion.version
            LogHelper.i(TAG, "versionFromServer=$versionFromServer localDeviceVersion=$localDeviceVersion")
            // Only forceUpdate equal to 1 shows a dialog; an optional update shows nothing.
            val forceUpdate = appVersion.forceUpdate == 1
            if (localDeviceVersion < versionFromServer.toFloat()) {
                if (forceUpdate) {
                    // With a null negative button, "Update" is the only choice. It opens the store
                    // and then finishes this activity.
                    AlertMessage.showMessage(mContext, getString(R.string.mandatory_app_update), getString(R.string.app_update_desc), getString(R.string.update), null, object : AlertMessageCallback() {
                        override fun onPositiveButtonClick() {
                            super.onPositiveButtonClick()
                            //--Update from play store-
                            val appPackageName = packageName
                            try {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                            } catch (exception: ActivityNotFoundException) {
                                startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                            }
                            finish()
                        }
                    }, false)
                }
            }
        }
    }

    /**
     * Two gates come before any ad work: the one-shot preference flag and the subscription state.
     * A new InterstitialAd is built on each call that passes.
     */
    fun showInterstitialAd() {
        if (!preferenceManager.getBoolean(PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD)) {
            LogHelper.i(TAG, "no need to show add")
            return
        }

        if (preferenceManager.isUserSubscribed()) {
            LogHelper.i(TAG, "no need to show add because user has subscribed..")
            return
        }

        val interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.interstitial_addmob_unit_id)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The ad is shown as soon as it loads, with no preloading, so it appears after a
                // network delay.
                interstitialAd.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                LogHelper.i(TAG, "Code to be executed when an ad request fails")
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
                LogHelper.i(TAG, "Code to be executed when the ad is displayed.")
                // The flag is cleared only when an ad actually opens; failed loads leave it set,
                // so the next dashboard visit tries again.
                preferenceManager.setBoolean(PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD, false)

            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                LogHelper.i(TAG, "Code to be executed when the user clicks on an ad.")
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                LogHelper.i(TAG, "Code to be executed when the user has left the app.")
            }

            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                LogHelper.i(TAG, "Code to be executed when the interstitial ad is closed.")
            }
        }
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }



    /**
     * A new client is built on each call. Its listener receives purchases made through the user's
     * purchase flows, while the startup state comes from queryPurchase once setup succeeds.
     */
    fun checkForSubscriptions() {
        billingClient = BillingClient.newBuilder(this).setListener { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                for (purchase in list) {

                    handlePurchase(purchase, false)
                    //--Receive updates about purchases initiated by users.
                }
            }
        }.enablePendingPurchases().build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a successful setup triggers the query; a disconnect is just logged and
                // nothing reconnects.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchase()
                }
            }

            override fun onBillingServiceDisconnected() {
                LogHelper.e(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Only PURCHASED purchases change state, so pending purchases are ignored here. An
     * auto-renewing purchase marks the user subscribed. A non-renewing one marks them unsubscribed
     * even though it is paid, and notifies the current fragment either way.
     */
    fun handlePurchase(purchase: Purchase, isFromQueryPurchase: Boolean) {
        LogHelper.i(TAG, "purchase==$purchase")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAutoRenewing) {
                preferenceManager.setSubscribed(true)
                updateSubscriptionStateForCurrentFragment(true)
            } else {
                preferenceManager.setSubscribed(false)
                LogHelper.i(TAG, "User has cancelled but user has already paid for it.Once its expired subscription will be cancelled.")
                updateSubscriptionStateForCurrentFragment(false)
            }
            // Purchases not yet acknowledged are acknowledged with their token; the result
            // callback is empty.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                if (billingClient != null) {
                    billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) {
                    }
                }
            }
        }
    }

    fun queryPurchase() {
        // The !! requires checkForSubscriptions to have built the client; queryPurchases returns
        // the cached subscriptions synchronously.
        val purchasesResult = billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
        val purchasesList = purchasesResult.purchasesList
        // A null or empty list counts as no subscription, so preferences and the visible fragment
        // are set to unsubscribed.
        if (purchasesList != null && purchasesList.isNotEmpty()) {
            for (i in purchasesList.indices) {
                LogHelper.i(TAG, "from query purchases")
                val purchase = purchasesList[i]
                handlePurchase(purchase, true)
            }
        } else {
            LogHelper.e(TAG, "query purchases list is either null or empty")
            preferenceManager.setSubscribed(false)

            updateSubscriptionStateForCurrentFragment(false)
        }
        try {
            // The connection ends after one query; purchase-flow updates later need a client that
            // is still connected.
            billingClient?.endConnection()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *On result of subscription..this method get trigger and another job is to update UI based on subscription status.
     * */
    fun updateSubscriptionStateForCurrentFragment(isSubscribed: Boolean) {

        // The result goes only to the fragment on screen. The cast to BaseFragment is inside the
        // try, so a fragment of another type causes a logged exception and no update.
        val currentFragment = getCurrentFragment()
        if (currentFragment != null) {
            LogHelper.i(TAG, "currentFragment=" + currentFragment.javaClass.simpleName)

            try {
                if (isSubscribed) (currentFragment as BaseFragment).onSubscriptionSuccess() else (currentFragment as BaseFragment).onSubscriptionExpired()
            } catch (e: Exception) {
                LogHelper.printStackTrace(e)
            }
        }
    }

    /**
     * The container turns transparent so the window's drawable background shows through; the
     * status bar, title and back arrow switch to light-on-accent colors.
     */
    fun setBlueTheme() {
        val rlMain = findViewById<RelativeLayout>(R.id.rlMain)
        rlMain.setBackgroundColor(Color.TRANSPARENT)
        window.statusBarColor = ContextCompat.getColor(mContext, R.color.colorAccent)
        window.setBackgroundDrawableResource(R.drawable.bg_screen3)
        val txtToolbarTitle = findViewById<MyTextView>(R.id.txtToolbarTitle)
        txtToolbarTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_back_white)
        }

    }

    /**
     * Mirrors setBlueTheme: a white container, the window drawable removed, a black title and the
     * blue back arrow.
     */
    fun setWhiteTheme() {
        val rlMain = findViewById<RelativeLayout>(R.id.rlMain)
        rlMain.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite))
        window.statusBarColor = ContextCompat.getColor(mContext, R.color.colorWhite)
        window.setBackgroundDrawable(null)
        val txtToolbarTitle = findViewById<MyTextView>(R.id.txtToolbarTitle)
        txtToolbarTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_back_blue)
        }

    }

    /**
     * Results that reach the activity are passed to the visible fragment, so fragments that start
     * activities through the activity still get their results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val currentFragment = getCurrentFragment()
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The navigation host keeps its destinations in its child fragment manager; the first fragment
     * in that list is treated as the current screen.
     */
    fun getCurrentFragment(): Fragment? {
        val mNavHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        if (mNavHostFragment != null) {
            val childFragmentManager = mNavHostFragment.childFragmentManager
            if (childFragmentManager != null) {
                val fragments = childFragmentManager.fragments
                if (fragments != null) return fragments[0]
            }
        }
        return null
    }

    /**
     * Asks the Play in-app review API for a ReviewInfo and, if that succeeds, launches the review
     * flow. The API does not report whether the user left a review, so only completion is logged.
     */
    private fun initiatePlayStoreReviewPage() {
        val manager = ReviewManagerFactory.create(mContext)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    LogHelper.i(TAG, "onCompleteListener..${it.exception?.message}")
                }
            } else {
                // There was some problem, continue regardless of the result.
                LogHelper.e(TAG, "There was some problem, continue regardless of the result.")
            }
        }

    }


}
