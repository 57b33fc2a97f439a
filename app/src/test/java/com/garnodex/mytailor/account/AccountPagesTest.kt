/*
 * Checks the account pages against the local backend. The About us entry loads server content into
 * CMSFragment, and an unknown page key ends in the server's message. The notification switch sends
 * its state, and the state is stored in preferences only when the server accepts it. setUp
 * registers a fresh user, each test calls openAccount before touching main, and serverStatus reads
 * the status back by logging in as that user.
 */
package com.garnodex.mytailor.account

import android.widget.TextView
import com.garnodex.mytailor.*
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.fragments.CMSFragmentArgs
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.PreferenceManager
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {

    private lateinit var user: User
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        user = signedInUser()
    }

    private fun openAccount() {
        main = openMain()
        // Leaves MyAccountFragment current, so getCurrentFragment() in the tests returns it.
        main.open(R.id.myAccountFragment)
    }

    private fun MainActivity.title() = findViewById<TextView>(R.id.txtToolbarTitle).text.toString()

    @Test
    fun aboutUsShowsTheServersPage() {
        openAccount()
        main.getCurrentFragment()!!.click(R.id.txtAboutUS)
        val page = main.waitFor(R.id.CMSFragment)
        assertEquals(main.getString(R.string.about_us), main.title())
        waitUntil { page.text(R.id.txtContent).isNotEmpty() }
        assertTrue(page.text(R.id.txtContent).startsWith("MyTailor helps tailors keep their customers"))
    }

    @Test
    fun unknownPageShowsServerMessage() {
        openAccount()
        // The server has no page for this key, so after its message the content stays empty.
        val page = main.open(R.id.CMSFragment, CMSFragmentArgs("Terms", "terms").toBundle())
        confirmDialog("Page not found")
        assertEquals("", page.text(R.id.txtContent))
    }

    private fun switch() = main.getCurrentFragment()!!.requireView().findViewById<SwitchMaterial>(R.id.switchNotification)

    /**
     * Logs in with the password signedInUser registered and returns the notificationStatus the
     * server now holds.
     */
    private fun serverStatus() = APIClient.getClient()
        .login(hashMapOf("username" to user.email, "password" to "secret", "device_token" to "", "device_type" to "android", "language" to "en"))
        .blockingFirst().body()!!.data.notificationStatus

    @Test
    fun notificationSwitchSendsAndStoresTheChange() {
        // A stored 0 makes the switch start unchecked.
        prefs.setString(PreferenceManager.NOTIFICATION_STATUS, "0")
        openAccount()
        main.getCurrentFragment()!!.click(R.id.txtNotificationPreference)
        main.waitFor(R.id.notificationPreferenceFragment)
        assertFalse(switch().isChecked)
        switch().performClick()
        waitUntil { prefs.getString(PreferenceManager.NOTIFICATION_STATUS) == "1" }
        assertTrue(switch().isChecked)
        assertEquals("1", serverStatus())

        switch().performClick()
        waitUntil { prefs.getString(PreferenceManager.NOTIFICATION_STATUS) == "0" }
        assertEquals("0", serverStatus())
    }

    @Test
    fun refusedNotificationChangeIsNotStored() {
        openAccount()
        // The user id is swapped only after the account screen has loaded, so the next request
        // names a user the server does not find.
        prefs.setString(PreferenceManager.USER_ID, "999999")
        main.open(R.id.notificationPreferenceFragment)
        // With no status stored, the switch starts checked.
        assertTrue(switch().isChecked)
        switch().performClick()
        confirmDialog("User not found")
        // After the refusal, the switch, the stored status and the server's status all stay as
        // they were.
        assertTrue(switch().isChecked)
        assertEquals("", prefs.getString(PreferenceManager.NOTIFICATION_STATUS))
        assertEquals("1", serverStatus())
    }
}
