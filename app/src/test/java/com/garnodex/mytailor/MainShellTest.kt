/*
 * Tests the MainActivity shell around its fragments: dashboard totals and card navigation,
 * interstitial ads, subscription through a BillingClient with a replaceable purchase store, the
 * rating prompt and forced updates. State is seeded through prefs, the Backend server and the
 * purchase store. Shown dialogs are read from ShadowDialog and started intents from the activity's
 * shadow. tearDown puts the store and the server's app version back, so one test's setup does not
 * reach the next.
 */
package com.garnodex.mytailor

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseStore
import com.android.billingclient.api.SkuDetails
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.activity.SubscriptionActivity
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.MyButton
import com.garnodex.mytailor.dialogs.SubscriptionDialog
import com.garnodex.mytailor.fragments.DashboardFragment
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    @After
    fun tearDown() {
        // The store is set on the BillingClient class itself, so it outlives a test unless cleared
        // here.
        BillingClient.setPurchaseStore(null)
        // The version test raises this to "14", so "13" with 0 is restored after every test.
        Backend.server.setAppVersion("13", 0)
    }

    /** A store that has sold this user the subscription: only test code installs one. */
    private fun paidStore(purchase: Purchase, bought: List<Purchase>) = object : PurchaseStore {
        override fun queryPurchases(skuType: String?) = bought
        override fun launchBillingFlow(activity: android.app.Activity?, skuDetails: SkuDetails?) = listOf(purchase)
        override fun acknowledgePurchase(purchaseToken: String?) {}
    }

    private val purchase = Purchase("""{"orderId":"GPA.1234","purchaseToken":"tok-1","purchaseTime":1700000000000,"purchaseState":0,"autoRenewing":true}""", "")

    /**
     * Counts an ad as shown when any dialog shown since the last ShadowDialog.reset has "Ad" among
     * its texts. The resets between phases keep earlier ads out.
     */
    private fun adShown() = ShadowDialog.getShownDialogs().any { d -> shownTexts(d.window!!.decorView).contains("Ad") }

    @Test
    fun dashboardShowsTotalsAndItsCardsOpenTheirScreens() {
        createOrder(signedInUser(), "Ravi Patel", "1500")
        val main = openMain()
        val dashboard = main.getCurrentFragment()!!.requireView()
        waitUntil { dashboard.findViewById<TextView>(R.id.txtCustomers).text == "1" }
        assertEquals("1500.00", dashboard.findViewById<TextView>(R.id.txtPending).text.toString())
        assertEquals("0.00", dashboard.findViewById<TextView>(R.id.txtPaid).text.toString())
        val cards = mapOf(R.id.cardMyProfile to R.id.editProfileFragment, R.id.cardCustomers to R.id.customersFragment,
            R.id.cardOrders to R.id.ordersFragment, R.id.cardAccountSettings to R.id.myAccountFragment,
            R.id.cardAddNewOrder to R.id.customerGenderSelectionFragment)
        val nav = main.findNavController(R.id.nav_host_fragment)
        for ((card, destination) in cards) {
            main.getCurrentFragment()!!.requireView().findViewById<View>(card).performClick()
            waitUntil { nav.currentDestination?.id == destination }
            // Returns to the dashboard and waits for it, because the next card is looked up on
            // whatever fragment is current.
            nav.popBackStack()
            waitUntil { main.getCurrentFragment() is DashboardFragment }
        }
    }

    @Test
    fun interstitialEveryFifthCountedClickAndAfterASaveUnlessSubscribed() {
        signedInUser()
        val dashboard = openMain().getCurrentFragment() as BaseFragment
        repeat(4) { dashboard.countItemClick() }
        waitUntil { true }
        assertFalse(adShown())
        dashboard.countItemClick()
        waitUntil { adShown() }

        ShadowDialog.reset()
        prefs.setBoolean(PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD, true)
        openMain()
        waitUntil { adShown() && !prefs.getBoolean(PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD) }

        ShadowDialog.reset()
        // The store reports the purchase as already bought, matching the subscribed flag stored
        // next.
        BillingClient.setPurchaseStore(paidStore(purchase, listOf(purchase)))
        prefs.setSubscribed(true)
        prefs.setBoolean(PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD, true)
        val subscribed = openMain().getCurrentFragment() as BaseFragment
        repeat(5) { subscribed.countItemClick() }
        waitUntil { true }
        assertFalse(adShown())
        assertEquals(View.GONE, subscribed.requireView().findViewById<View>(R.id.mAdView).visibility)
    }

    /**
     * Opens the subscription dialog from the account screen's remove-ads link. The dialog is a
     * child fragment of that screen. Callers get it only once the subscribe button is enabled, so
     * its price text can be read.
     */
    private fun openSubscriptionDialog(main: MainActivity): SubscriptionDialog {
        val account = main.open(R.id.myAccountFragment)
        account.requireView().findViewById<View>(R.id.txtRemoveAdds).performClick()
        waitUntil { account.childFragmentManager.fragments.any { it is SubscriptionDialog } }
        val dialog = account.childFragmentManager.fragments.filterIsInstance<SubscriptionDialog>().single()
        waitUntil { dialog.requireView().findViewById<MyButton>(R.id.btnSubscribeNow).isEnabled }
        return dialog
    }

    @Test
    fun subscriptionOnTheUnpaidStoreStaysUnpaid() {
        val user = signedInUser()
        val dialog = openSubscriptionDialog(openMain())
        val subscribe = dialog.requireView().findViewById<MyButton>(R.id.btnSubscribeNow)
        assertEquals("$4.99 / Year", subscribe.text.toString())
        subscribe.performClick()
        waitUntil { true }
        assertFalse(prefs.isUserSubscribed())
        assertTrue(Backend.server.store.purchases.none { it["user_id"] == user.id })

        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        waitUntil { activity.findViewById<MyButton>(R.id.btnSubscribeNow).isEnabled }
        assertEquals("$4.99 / Year", activity.findViewById<MyButton>(R.id.btnSubscribeNow).text.toString())
    }

    @Test
    fun paidSubscriptionIsSentToTheServerAndHidesAds() {
        val user = signedInUser()
        BillingClient.setPurchaseStore(paidStore(purchase, emptyList()))
        val main = openMain()
        openSubscriptionDialog(main).requireView().findViewById<MyButton>(R.id.btnSubscribeNow).performClick()
        waitUntil { (latestDialog() as? AlertDialog)?.isShowing == true }
        val success = latestDialog() as AlertDialog
        assertEquals(main.getString(R.string.subscription_successful), success.findViewById<TextView>(android.R.id.message)!!.text.toString())
        success.click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.isUserSubscribed())
        // single fails on zero or duplicate records, so the server must hold exactly one purchase
        // for this user, with order_id "GPA.1234".
        assertEquals("GPA.1234", Backend.server.store.purchases.single { it["user_id"] == user.id }["order_id"])
    }

    @Test
    fun ratingPromptAfterASaveAndItsTwoAnswers() {
        // With SHOW_REVIEW_DIALOG set, opening main shows the rating prompt. The negative answer
        // clears the flag. The positive answer sets IS_REVIEW_GIVEN and opens the store page for
        // the app's package.
        signedInUser()
        prefs.setBoolean(PreferenceManager.SHOW_REVIEW_DIALOG, true)
        var main = openMain()
        var prompt = latestDialog() as AlertDialog
        prompt.click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(prefs.getBoolean(PreferenceManager.SHOW_REVIEW_DIALOG))

        prefs.setBoolean(PreferenceManager.SHOW_REVIEW_DIALOG, true)
        main = openMain()
        prompt = latestDialog() as AlertDialog
        assertEquals(main.getString(R.string.rate_this_app_desc), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        prompt.click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.getBoolean(PreferenceManager.IS_REVIEW_GIVEN))
        val market = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        assertEquals("market://details?id=com.garnodex.mytailor", market.data.toString())
    }

    @Test
    fun newerVersionWithForceUpdateBlocksTheApp() {
        // Version "14" with a 0 flag shows no dialog. With flag 1, which the test name calls a
        // force update, an update alert appears. Its positive button opens an ACTION_VIEW intent
        // and finishes the activity.
        signedInUser()
        Backend.server.setAppVersion("14", 0)
        openMain()
        waitUntil { true }
        assertNull(latestDialog())

        Backend.server.setAppVersion("14", 1)
        val main = openMain()
        waitUntil { latestDialog() != null }
        val update = latestDialog() as AlertDialog
        assertEquals(main.getString(R.string.app_update_desc), update.findViewById<TextView>(android.R.id.message)!!.text.toString())
        update.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_VIEW, org.robolectric.Shadows.shadowOf(main).nextStartedActivity.action)
        assertTrue(main.isFinishing)
    }
}
