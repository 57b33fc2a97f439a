/*
 * Robolectric tests for the sign-in, registration, password-reset and logout screens. Each test
 * builds an activity, types into its fields by id, clicks, and then checks field errors,
 * alert-dialog messages, the next started intent and the stored preferences. The top-level helpers
 * read and dismiss the newest alert dialog, or wait for and take the next started intent. Tests
 * that must create or miss an account build unique emails and phones from System.nanoTime, so
 * repeated runs against the same backend don't collide. A dialog check must follow the click that
 * raises it, and each started intent can be taken only once.
 */
package com.garnodex.mytailor.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garnodex.mytailor.*
import com.garnodex.mytailor.activity.ForgotPasswordActivity
import com.garnodex.mytailor.activity.LanguageSelectionActivity
import com.garnodex.mytailor.activity.LoginActivity
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.activity.RegisterActivity
import com.garnodex.mytailor.fragments.MyAccountFragment
import com.garnodex.mytailor.util.PreferenceManager
import com.google.android.gms.auth.api.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The message of the alert dialog on screen, or null when none is showing. */
fun shownMessage(): String? = (latestDialog() as? AlertDialog)?.takeIf { it.isShowing }
    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Waits for an alert dialog, checks its message and presses its positive button. */
fun confirmDialog(message: String) {
    // The dialog can appear only after the click's work finishes, so the message is read again
    // after the wait rather than captured before it.
    waitUntil { shownMessage() != null }
    assertEquals(message, shownMessage())
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { true }
}

/**
 * Replaces the field's whole text, so typing into a filled field overwrites it and does not
 * append.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Null when the field carries no error, which lets a test assert that a check did not fire.
 */
fun Activity.errorOf(id: Int) = findViewById<EditText>(id).error?.toString()

/** Waits until [activity] starts another and returns that intent. */
fun opened(activity: Activity): Intent {
    // Peeking leaves the intent queued, so polling doesn't use it up. The next line then takes it,
    // so a second call on the same activity waits for a further start.
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun setUp() {
        Backend.start()
    }

    /** A tailor registered on the stand-in (password "secret") while nobody is signed in here. */
    private fun registeredTailor() = signedInUser().also { prefs.clear() }

    /**
     * setup() drives the activity through create, start and resume, so its views exist and respond
     * to clicks.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun loginWithPasswordStoresUserAndOpensMain() {
        val tailor = registeredTailor()
        val login = login()
        login.type(R.id.edtEmailOrNumber, tailor.phone)
        login.type(R.id.edtPassword, "wrong")
        login.click(R.id.btnLogin)
        // The wrong password has to be dismissed here before retrying, or the retry would be
        // checked against a dialog that is still showing.
        confirmDialog("Invalid email/phone or password")

        login.type(R.id.edtPassword, "secret")
        login.click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, opened(login).component!!.className)
        assertEquals(tailor.id, prefs.getString(PreferenceManager.USER_ID))
        assertEquals(tailor.email, prefs.getUser()!!.email)
        // A fresh login stores "1" as the notification status.
        assertEquals("1", prefs.getString(PreferenceManager.NOTIFICATION_STATUS))
        // The token the Firebase stand-in made was stored and sent with the login.
        assertNotEquals("", prefs.getString(PreferenceManager.FCM_TOKEN))
        // The user returned by the server carries the same token the app stored, so the token went
        // out with the login request.
        assertEquals(prefs.getString(PreferenceManager.FCM_TOKEN), prefs.getUser()!!.deviceToken)
    }

    @Test
    fun loginValidation() {
        val login = login()
        // The checks fire one at a time: empty email/phone first, then an invalid one, then an
        // empty password. Each click shows only the first failing check.
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.email_or_number_empty), login.errorOf(R.id.edtEmailOrNumber))
        login.type(R.id.edtEmailOrNumber, "not an address")
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.email_or_number_invalid), login.errorOf(R.id.edtEmailOrNumber))
        login.type(R.id.edtEmailOrNumber, "someone@example.com")
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.password_empty), login.errorOf(R.id.edtPassword))
        // None of the failed checks may start another screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity())
    }

    private fun googleSignIn(login: LoginActivity, name: String, email: String) {
        login.click(R.id.btnLoginWithGoogle)
        // Takes the sign-in intent straight from the queue, then answers it with receiveResult, as
        // if the account picker had returned this name and email.
        val signIn = shadowOf(login).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, signIn.component!!.className)
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, Intent()
            .putExtra(SignInActivity.EXTRA_DISPLAY_NAME, name).putExtra(SignInActivity.EXTRA_EMAIL, email))
    }

    @Test
    fun googleSignInKnownEmailOpensMainUnknownOpensRegister() {
        val tailor = registeredTailor()
        val login = login()
        googleSignIn(login, "Anyone", tailor.email)
        assertEquals(MainActivity::class.java.name, opened(login).component!!.className)
        assertEquals(tailor.id, prefs.getString(PreferenceManager.USER_ID))

        prefs.clear()
        val again = login()
        // The nanoTime suffix makes the email unknown to the backend, so this path must lead to
        // registration.
        googleSignIn(again, "Meena Boutique", "meena${System.nanoTime()}@example.com")
        val register = opened(again)
        assertEquals(RegisterActivity::class.java.name, register.component!!.className)
        // Building the form from the received intent hands its extras to RegisterActivity, which
        // should prefill the name and email from them.
        val form = Robolectric.buildActivity(RegisterActivity::class.java, register).setup().get()
        assertEquals("Meena Boutique", form.findViewById<EditText>(R.id.edtTailorName).text.toString())
        assertEquals(register.getStringExtra("email"), form.findViewById<EditText>(R.id.edtEmail).text.toString())
        // An unknown Google account only opens the form; nobody is signed in yet.
        assertEquals("", prefs.getString(PreferenceManager.USER_ID))
    }

    private fun fillRegister(form: RegisterActivity, email: String, phone: String) {
        form.type(R.id.edtTailorName, "Ravi Tailors")
        form.type(R.id.edtEmail, email)
        form.type(R.id.edtPhoneNumber, phone)
        form.type(R.id.edtCity, "Surat")
        form.type(R.id.edtPassword, "secret1")
        form.type(R.id.edtConfirmPassword, "secret1")
    }

    @Test
    fun registerStoresUserAndOpensMainUsedEmailShowsMessage() {
        val n = System.nanoTime().toString()
        val form = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The same n makes both the email and the phone unique. For example, n = "123456789012345"
        // gives the phone "6789012345".
        fillRegister(form, "ravi$n@example.com", n.takeLast(10))
        form.click(R.id.btnSignUp)
        assertEquals(MainActivity::class.java.name, opened(form).component!!.className)
        val user = prefs.getUser()!!
        assertEquals("Ravi Tailors", user.firstName)
        assertEquals(user.id, prefs.getString(PreferenceManager.USER_ID))
        assertEquals(prefs.getString(PreferenceManager.FCM_TOKEN), user.deviceToken)

        // Clears the local sign-in so the second form starts signed out. It reuses the same email
        // and phone, so the server must refuse it.
        prefs.clear()
        val second = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fillRegister(second, "ravi$n@example.com", n.takeLast(10))
        second.click(R.id.btnSignUp)
        confirmDialog("This email is already registered")
        assertEquals(null, shadowOf(second).peekNextStartedActivity())
    }

    @Test
    fun registerValidation() {
        val form = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Each triple holds a field, the error the next click should put on it, and the value
        // typed to get past that check. Some values are chosen to fail the following check, e.g.
        // "ravi@" fills the empty email but then triggers email_invalid. The list order must match
        // the order in which the form checks its fields.
        val steps = listOf(
            Triple(R.id.edtTailorName, R.string.tailor_name_empty, "Ravi Tailors"),
            Triple(R.id.edtEmail, R.string.email_empty, "ravi@"),
            Triple(R.id.edtEmail, R.string.email_invalid, "ravi@example.com"),
            Triple(R.id.edtPhoneNumber, R.string.phone_empty, "call me"),
            Triple(R.id.edtPhoneNumber, R.string.phone_invalid, "9876543210"),
            Triple(R.id.edtCity, R.string.city_empty, "Surat"),
            Triple(R.id.edtPassword, R.string.password_empty, "secret1"),
            Triple(R.id.edtConfirmPassword, R.string.confirm_password_empty, "secret2"),
            Triple(R.id.edtConfirmPassword, R.string.password_not_match, "secret1")
        )
        for ((field, message, next) in steps) {
            form.click(R.id.btnSignUp)
            assertEquals(form.getString(message), form.errorOf(field))
            // Without clearing, a stale error from an earlier click could make a later assertion
            // on the same field pass even though no new check fired.
            form.findViewById<EditText>(field).error = null
            form.type(field, next)
        }
        // The last value typed is never submitted, so no screen may have been started during the
        // loop.
        assertEquals(null, shadowOf(form).peekNextStartedActivity())
    }

    @Test
    fun forgotPasswordShowsServerMessageAndClosesOnOk() {
        val tailor = registeredTailor()
        val login = login()
        login.click(R.id.txtForgetPassword)
        // The intent the login screen started is used to build the reset screen, so it gets
        // whatever extras login passed.
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java, opened(login)).setup().get()
        screen.type(R.id.edtEmail, "nobody${System.nanoTime()}@example.com")
        screen.click(R.id.btnSubmit)
        confirmDialog("No account found with this email")
        // An unknown email leaves the screen open after OK, while a known one (below) closes it.
        assertFalse(screen.isFinishing)

        screen.type(R.id.edtEmail, tailor.email)
        screen.click(R.id.btnSubmit)
        confirmDialog("Password reset instructions have been sent to ${tailor.email}")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun forgotPasswordValidation() {
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        screen.click(R.id.btnSubmit)
        assertEquals(screen.getString(R.string.email_empty), screen.errorOf(R.id.edtEmail))
        // This value has no "@", so the field fails the format check rather than the empty check.
        screen.type(R.id.edtEmail, "ravi.example.com")
        screen.click(R.id.btnSubmit)
        assertEquals(screen.getString(R.string.email_invalid), screen.errorOf(R.id.edtEmail))
        waitUntil { true }
        // A value that fails local checks must not reach the server, so no message dialog appears.
        assertEquals(null, shownMessage())
    }

    @Test
    fun logoutClearsPreferencesAndOpensLanguageSelection() {
        signedInUser()
        val main = openMain()
        // a delivery reminder, scheduled as a saved order does
        val alarms = main.getSystemService(android.app.AlarmManager::class.java)
        // The alarm is set a day (86,400,000 ms) ahead so it cannot fire during the test. The
        // final assertion checks that logout removes it.
        alarms.setExact(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86_400_000, android.app.PendingIntent.getBroadcast(main, 37,
            Intent(main, com.garnodex.mytailor.notifications.MyNotificationPublisher::class.java), android.app.PendingIntent.FLAG_UPDATE_CURRENT))
        val account = main.open(R.id.myAccountFragment) as MyAccountFragment
        account.requireView().findViewById<View>(R.id.btnLogout).performClick()
        // Logout asks for confirmation first, and nothing is cleared until OK is pressed.
        confirmDialog(main.getString(R.string.logout_confirmation))
        assertEquals(LanguageSelectionActivity::class.java.name, opened(main).component!!.className)
        assertEquals("", prefs.getString(PreferenceManager.USER_ID))
        assertEquals(null, prefs.getUser())
        // Main finishes, so Back cannot return to the signed-in screens.
        assertTrue(main.isFinishing)
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm())
    }
}
