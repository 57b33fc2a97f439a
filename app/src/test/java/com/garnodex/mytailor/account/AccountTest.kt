/*
 * Drives MainActivity's account screens against the local backend: editing the profile with a new
 * photo, changing the password, switching language and sending the contact form, each with its
 * field validation. setUp registers a fresh user, opens the dashboard and moves to
 * MyAccountFragment, so every test starts there. login asks the server directly whether a password
 * is accepted. The validation tests step through the fields in the order the screens check them,
 * one click per field.
 */
package com.garnodex.mytailor.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.garnodex.mytailor.*
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.fragments.EditProfileFragment
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.PreferenceManager
import com.theartofdev.edmodo.cropper.CropImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

/**
 * The error text an EditText shows, or null when none is set.
 */
fun Fragment.errorOf(id: Int) = requireView().findViewById<EditText>(id).error?.toString()

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private lateinit var user: User
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        user = signedInUser()
        main = openMain()
        main.open(R.id.myAccountFragment)
    }

    private fun login(password: String) = APIClient.getClient()
        .login(hashMapOf("username" to user.email, "password" to password, "device_token" to "", "device_type" to "android", "language" to "en"))
        .blockingFirst().body()!!.status

    @Test
    fun editProfileWithNewPhotoUpdatesStoredUserAndGoesBack() {
        // Cast so the test can call onActivityResult and read userPhotoFile.
        val edit = main.open(R.id.editProfileFragment) as EditProfileFragment
        assertEquals(user.firstName, edit.requireView().findViewById<EditText>(R.id.edtTailorName).text.toString())
        edit.type(R.id.edtTailorName, "Ravi Fashion House")
        edit.type(R.id.edtCity, "Vadodara")
        // FileProvider caches its roots statically, and each Robolectric test has new app directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The photo comes back from the picker and cropper as the system would hand it on.
        edit.click(R.id.imgUser)
        // A few bytes are enough for the later check that the chosen file is not empty.
        val photo = File(context.cacheDir, "cropped.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 0, 16)) }
        val cropped = Intent().putExtra(CropImage.EXTRA_RESULT, CropImage.ActivityResult(Uri.fromFile(photo), null))
        // Clicking the photo opened a dialog, which is dismissed before the crop result is
        // delivered.
        ShadowDialog.getLatestDialog().dismiss()
        // Delivered directly, as if the cropper had returned RESULT_OK with the file's Uri.
        edit.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, cropped)
        assertTrue(edit.userPhotoFile!!.length() > 0)
        edit.click(R.id.btnUpdate)

        // A successful update returns to MyAccountFragment and stores the user the server sends
        // back.
        val account = main.waitFor(R.id.myAccountFragment)
        val stored = prefs.getUser()!!
        assertEquals("Ravi Fashion House", stored.firstName)
        assertEquals("Vadodara", stored.city)
        // The stored picture must be a server path under /uploads/, and that path doubles as the
        // failure message.
        assertTrue(stored.profilePicture, stored.profilePicture.contains("/uploads/"))
        assertEquals("Ravi Fashion House", account.text(R.id.txtUserName))
    }

    @Test
    fun editProfileValidation() {
        val edit = main.open(R.id.editProfileFragment)
        // Each triple holds a field, the error expected when that field is checked, and the value
        // that lets the next click get past it. With every field cleared, the first click stops at
        // the name, the next at the empty email, then at the invalid ravi, and so on down to the
        // city.
        val steps = listOf(
            Triple(R.id.edtTailorName, R.string.tailor_name_empty, "Ravi"),
            Triple(R.id.edtEmail, R.string.email_empty, "ravi"),
            Triple(R.id.edtEmail, R.string.email_invalid, "ravi${System.nanoTime()}@example.com"),
            Triple(R.id.edtPhoneNumber, R.string.phone_empty, "phone"),
            Triple(R.id.edtPhoneNumber, R.string.phone_invalid, "9876543210"),
            Triple(R.id.edtCity, R.string.city_empty, "Surat")
        )
        steps.forEach { (field, _, _) -> edit.type(field, "") }
        for ((field, message, next) in steps) {
            edit.click(R.id.btnUpdate)
            assertEquals(main.getString(message), edit.errorOf(field))
            // The last value is typed but never submitted, so no update is sent.
            edit.type(field, next)
        }
        waitUntil { true }
        assertEquals(R.id.editProfileFragment, main.destination())
        // The screen is still the edit screen, and the stored name is untouched.
        assertEquals(user.firstName, prefs.getUser()!!.firstName)
    }

    @Test
    fun changePasswordWrongCurrentThenChangedAndBack() {
        val reset = main.open(R.id.resetPasswordFragment)
        reset.type(R.id.edtCurrentPassword, "not-it")
        reset.type(R.id.edtPassword, "newsecret")
        reset.type(R.id.edtConfirmPassword, "newsecret")
        reset.click(R.id.btnReset)
        // A wrong current password leaves the screen open, showing the server's message.
        confirmDialog("Current password is incorrect")
        assertEquals(R.id.resetPasswordFragment, main.destination())

        // The new and confirm fields keep their values; only the current password is corrected.
        reset.type(R.id.edtCurrentPassword, "secret")
        reset.click(R.id.btnReset)
        confirmDialog("Password changed successfully")
        main.waitFor(R.id.myAccountFragment)
        // The server now accepts the new password.
        assertEquals("success", login("newsecret"))
    }

    @Test
    fun changePasswordValidation() {
        val reset = main.open(R.id.resetPasswordFragment)
        // With all fields empty, the first error is on the current password, and each following
        // click moves on to the next field.
        reset.click(R.id.btnReset)
        assertEquals(main.getString(R.string.password_empty), reset.errorOf(R.id.edtCurrentPassword))
        reset.type(R.id.edtCurrentPassword, "secret")
        reset.click(R.id.btnReset)
        assertEquals(main.getString(R.string.password_empty), reset.errorOf(R.id.edtPassword))
        reset.type(R.id.edtPassword, "newsecret")
        reset.click(R.id.btnReset)
        assertEquals(main.getString(R.string.confirm_password_empty), reset.errorOf(R.id.edtConfirmPassword))
        reset.type(R.id.edtConfirmPassword, "other")
        reset.click(R.id.btnReset)
        assertEquals(main.getString(R.string.password_not_match), reset.errorOf(R.id.edtConfirmPassword))
        waitUntil { true }
        // The old password still works after the failed checks.
        assertEquals("success", login("secret"))
    }

    @Test
    fun changeLanguageAppliesLocaleAndRecreates() {
        // Kept as a controller because a language change recreates the activity, and
        // controller.get() then returns the new instance.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shown = controller.get()
        shown.open(R.id.myAccountFragment)
        val language = shown.open(R.id.languageSelectionFragment)
        language.click(R.id.txtHindi)
        language.click(R.id.btnChangeLanguage)
        confirmDialog("Language changed successfully")
        assertEquals("hi", prefs.getLanguage())
        assertEquals("hi", Locale.getDefault().language)
        // The first instance is destroyed, and a different one now runs with Hindi in its
        // configuration.
        assertTrue(shown.isDestroyed)
        assertNotSame(shown, controller.get())
        assertEquals("hi", controller.get().resources.configuration.locales[0].language)
    }

    @Test
    fun unchangedLanguageJustGoesBack() {
        // With no language stored, English counts as the current one, so nothing is saved and no
        // message shows.
        val language = main.open(R.id.languageSelectionFragment)
        language.click(R.id.txtEnglish)
        language.click(R.id.btnChangeLanguage)
        main.waitFor(R.id.myAccountFragment)
        assertEquals(null, shownMessage())
        assertEquals("", prefs.getString(PreferenceManager.LANGUAGE))
    }

    @Test
    fun contactUsPrefilledSendsAndGoesBack() {
        val contact = main.open(R.id.contactUsFragment)
        // Name and email come prefilled from the signed-in user.
        assertEquals(user.firstName, contact.text(R.id.edtName))
        assertEquals(user.email, contact.text(R.id.edtEmail))
        contact.type(R.id.edtSubject, "Invoice layout")
        contact.type(R.id.edtDescription, "Please add my GST number to invoices.")
        contact.click(R.id.btnSubmit)
        confirmDialog("Thank you for contacting us, we will get back to you soon")
        main.waitFor(R.id.myAccountFragment)
    }

    @Test
    fun contactUsValidation() {
        val contact = main.open(R.id.contactUsFragment)
        // Same stepping as the profile checks: each click stops at the first invalid field, and
        // the last value is never submitted.
        val steps = listOf(
            Triple(R.id.edtName, R.string.name_empty, "Ravi"),
            Triple(R.id.edtEmail, R.string.email_empty, "ravi"),
            Triple(R.id.edtEmail, R.string.email_invalid, "ravi@example.com"),
            Triple(R.id.edtSubject, R.string.subject_empty, "Hello"),
            Triple(R.id.edtDescription, R.string.description_empty, "A question")
        )
        steps.forEach { (field, _, _) -> contact.type(field, "") }
        for ((field, message, next) in steps) {
            contact.click(R.id.btnSubmit)
            assertEquals(main.getString(message), contact.errorOf(field))
            contact.type(field, next)
        }
        waitUntil { true }
        assertEquals(null, shownMessage())
        assertEquals(R.id.contactUsFragment, main.destination())
    }
}
