/*
 * Walks MainActivity's navigation in one test. Each bottom tab shows its destination and toolbar
 * title, and each MyAccount entry opens its screen, with Back returning to the account screen.
 * Remove Ads opens the subscription dialog, and the edit profile menu item opens its screen.
 */
package com.garnodex.mytailor.account

import android.view.View
import android.widget.TextView
import com.garnodex.mytailor.*
import com.garnodex.mytailor.fragments.CMSFragment
import com.garnodex.mytailor.fragments.MyAccountFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun bottomNavAndEveryMyAccountEntryOpenTheirScreens() {
        val user = signedInUser()
        val main = openMain()
        val bottomNav = main.findViewById<View>(R.id.bottom_nav)
        // Each tab's view id is also the destination id it leads to, paired with the title
        // expected in the toolbar.
        val tabs = listOf(R.id.customersFragment to R.string.customer, R.id.ordersFragment to R.string.orders,
            R.id.myAccountFragment to R.string.my_account, R.id.dashboardFragment to R.string.dashboard)
        for ((tab, title) in tabs) {
            bottomNav.findViewById<View>(tab).performClick()
            main.waitFor(tab)
            assertEquals(main.getString(title), main.findViewById<TextView>(R.id.txtToolbarTitle).text.toString())
        }

        // The loop ended on the dashboard, so the account tab is opened again.
        bottomNav.findViewById<View>(R.id.myAccountFragment).performClick()
        var account = main.waitFor(R.id.myAccountFragment) as MyAccountFragment
        assertEquals(user.firstName, account.text(R.id.txtUserName))
        assertEquals(user.email, account.text(R.id.txtEmail))
        val entries = listOf(
            R.id.txtMyOrders to R.id.ordersFragment,
            R.id.txtManageInvoiceAddress to R.id.invoiceAddressFragment,
            R.id.txtInvoices to R.id.invoiceOrdersFragment,
            R.id.txtResetPassword to R.id.resetPasswordFragment,
            R.id.txtNotificationPreference to R.id.notificationPreferenceFragment,
            R.id.txtLanguage to R.id.languageSelectionFragment,
            R.id.txtAboutUS to R.id.CMSFragment,
            R.id.txtPrivacyPolicy to R.id.CMSFragment,
            R.id.txtContactUs to R.id.contactUsFragment
        )
        for ((entry, destination) in entries) {
            val label = account.text(entry)
            account.click(entry)
            val shown = main.waitFor(destination)
            // About us and privacy policy share CMSFragment; the clicked label, passed as
            // dynamicTitle, tells them apart.
            if (shown is CMSFragment) assertEquals(label, shown.args.dynamicTitle)
            main.onBackPressed()
            // The account fragment is fetched again after each Back, and the next entry is clicked
            // on that one.
            account = main.waitFor(R.id.myAccountFragment) as MyAccountFragment
        }

        account.click(R.id.txtRemoveAdds)
        // The dialog is shown after the click, so the test waits for it.
        waitUntil { account.subscriptionDialog?.dialog?.isShowing == true }
        account.subscriptionDialog!!.dismiss()

        // The toolbar menu item is clicked through the activity's shadow.
        shadowOf(main).clickMenuItem(R.id.menuEditProfile)
        main.waitFor(R.id.editProfileFragment)
    }
}
