/*
 * Shared base for the app's fragments that keeps the host context, the preference store and the
 * stored user id, and handles the banner and full-screen ads. onAttach stores the context and
 * onCreate builds the preference store from it, so this order is required. Helpers that use
 * requireView work only while a view exists. Subscribed users skip the click counter, and their
 * banner is hidden on resume. A subclass may put an Rx subscription in disposable so that it is
 * disposed with the fragment.
 */
package com.garnodex.mytailor.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.garnodex.mytailor.R
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {

    /**
     * Taken from the runtime class, so log lines from a subclass carry that subclass's name.
     */
    val TAG = this.javaClass.simpleName

    lateinit var preferenceManager: PreferenceManager
    /**
     * Read once in onCreate, so a later change to the stored id is not seen by a fragment that
     * already exists.
     */
    lateinit var userId: String

    /**
     * Only the last subscription assigned here is disposed in onDestroy.
     */
    var disposable: Disposable? = null
    lateinit var mContext: Context

    abstract fun bindViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs mContext from onAttach, which the lifecycle runs first; reading the lateinit
        // earlier would throw.
        preferenceManager = PreferenceManager(mContext)
        userId = preferenceManager.getString(PreferenceManager.USER_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById gives null for a layout without mAdView, so the safe call skips that
        // layout.
        val mAdView = requireView().findViewById<AdView>(R.id.mAdView)
        mAdView?.loadAd(AdRequest.Builder().build())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    fun showProgressBar() {
       // requireView throws outside the span from view creation to view destruction; a layout with
       // no progressBar is left unchanged.
       requireView().findViewById<LinearLayout>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        requireView().findViewById<LinearLayout>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null)
            disposable?.dispose()
    }

    /**
     * The count is kept in preferences, so it carries across fragments and restarts. With a
     * threshold of 3, a stored 2 becomes 3, an ad is requested and 0 is saved; a stored 1 just
     * becomes 2.
     */
    fun countItemClick() {
        if (preferenceManager.isUserSubscribed()) return
        var itemClickCount = preferenceManager.getInt(PreferenceManager.ITEM_CLICK_COUNT)
        if (itemClickCount <= 0) itemClickCount = 0
        itemClickCount++
        if (itemClickCount >= Constant.ITEM_COUNT_FOR_ADVERTISE) {
            showInterstitialAd()
            itemClickCount = 0
        }
        preferenceManager.setInt(PreferenceManager.ITEM_CLICK_COUNT, itemClickCount)
    }

    fun showInterstitialAd() {
        // A new ad object is made on each call and shows itself only once its load finishes.
        val interstitialAd = InterstitialAd(mContext)
        interstitialAd.adUnitId = getString(R.string.interstitial_addmob_unit_id)

        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                interstitialAd.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                LogHelper.i(TAG, "Code to be executed when an ad request fails")
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
                LogHelper.i(TAG, "Code to be executed when the ad is displayed.")
                // Cleared only once an ad is actually on screen, not when it is requested.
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


        interstitialAd.loadAd(AdRequest.Builder().build())

    }

    fun onSubscriptionSuccess() {
       requireView().findViewById<AdView>(R.id.mAdView)?.visibility = View.GONE
    }

    fun onSubscriptionExpired() {
        requireView().findViewById<AdView>(R.id.mAdView)?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // This only hides the banner; making it visible again after a lapse is left to
        // onSubscriptionExpired.
        val adView = requireView().findViewById<AdView>(R.id.mAdView)
        if (adView != null) {
            if (preferenceManager.isUserSubscribed())
                adView.visibility = View.GONE
        }
    }


}
