/*
 * Robolectric tests of the customer photo picker, the phone number dialog and a testing screen.
 * The photo tests open the customer information form and choose an entry in the image picker
 * dialog. They then play the system's part with answer, handing back first the gallery or camera
 * result and then the cropper's result, and check the file the form keeps or the toast it shows.
 * The phone tests open a customer's details, tap the phone row and check the intents that each
 * option of PhoneNumberHandleDialog starts, with WhatsApp installed or missing and with the
 * network country cleared.
 */
package com.garnodex.mytailor

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.activity.TestingActivity
import com.garnodex.mytailor.dialogs.PhoneNumberHandleDialog
import com.garnodex.mytailor.fragments.CustomerDetailFragmentArgs
import com.garnodex.mytailor.fragments.CustomerInformationFragment
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.util.Utils
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerAndPhoneTest {

    /**
     * The form is opened directly for a male pant-shirt order.
     */
    private fun customerInformation(main: MainActivity) = main.open(R.id.customerInformationFragment,
        Bundle().apply { putString("gender", "male"); putString("order_type", "pant_shirt") }) as CustomerInformationFragment

    /** Picks the action at [index] of image_pick_actions in the picker's dialog. */
    private fun pickAction(fragment: CustomerInformationFragment, index: Int): Intent {
        fragment.requireView().findViewById<View>(R.id.imgCamera).performClick()
        val list = (latestDialog() as AlertDialog).listView
        // performItemClick needs the row view, its position and its id to fire the list's click
        // handling.
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index))
        // The condition holds from the start, so any effect of this call comes from the helper
        // itself.
        waitUntil { true }
        // Peeking leaves the intent in the queue, so answer can still take it later.
        return shadowOf(fragment.requireActivity()).peekNextStartedActivityForResult().intent
    }

    /**
     * Each call overwrites the same PNG in the cache directory, at the given size.
     */
    private fun photo(width: Int, height: Int) = File(context.cacheDir, "photo.png").apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Hands the activity the result of the intent it started last, as the system does. */
    private fun answer(activity: Activity, resultCode: Int, data: Intent?) {
        // Taking the next queued intent pairs the result with its request, so answers must come in
        // the order the requests were started.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, resultCode, data)
        waitUntil { true }
    }

    @Test
    fun galleryPhotoIsCroppedSquareAndHandedToTheScreen() {
        signedInUser()
        val main = openMain()
        val fragment = customerInformation(main)
        assertEquals(Intent.ACTION_GET_CONTENT, pickAction(fragment, 0).action)
        answer(main, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo(300, 200))))

        // After the gallery result, the form starts the cropper; peeking keeps that request queued
        // for the later answer.
        val cropRequest = shadowOf(main).peekNextStartedActivityForResult().intent
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest).setup().get()
        // The cropper's own screen is searched for its "Crop" button and pressed, as a user would.
        findButton(crop.window.decorView, "Crop")!!.performClick()
        answer(main, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val picked = fragment.userPhotoFile!!
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(picked.path, size)
        // The square crop keeps the shorter side, so a 300 by 200 photo becomes 200 by 200.
        assertEquals(200, size.outWidth)
        assertEquals(200, size.outHeight)
    }

    @Test
    fun cameraPhotoWhoseCropFailsTellsTheUser() {
        signedInUser()
        val main = openMain()
        val fragment = customerInformation(main)
        val capture = pickAction(fragment, 1)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera is told to write into the app's temporary file.
        assertEquals(Utils.getTemporaryFile(context).name, (capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))!!.lastPathSegment)
        // No data comes back, since the camera writes to the output URI.
        answer(main, Activity.RESULT_OK, null)
        // A crop error carries its exception inside the result; its message must reach the user as
        // a toast, and no file is kept.
        answer(main, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
            Intent().putExtra(CropImage.EXTRA_RESULT, CropImage.ActivityResult(null, Exception("Cannot read the photo"))))
        assertEquals("Cannot read the photo", ShadowToast.getTextOfLatestToast())
        assertNull(fragment.userPhotoFile)
    }

    /**
     * The search is depth first and returns the first Button whose text matches exactly.
     */
    private fun findButton(view: View, text: String): Button? = when (view) {
        is Button -> view.takeIf { it.text == text }
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findButton(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun phoneDialogCallsTextsAndOpensWhatsAppOrItsStorePage() {
        signedInUser()
        val main = openMain()
        val customer = Customer("Ravi Patel", "9876543210", custId = "1")
        val detail = main.open(R.id.customerDetailFragment, CustomerDetailFragmentArgs("Ravi Patel", customer).toBundle())
        // The test waits for the details to bind the phone number before tapping it.
        waitUntil { detail.requireView().findViewById<android.widget.TextView>(R.id.txtPhone).text == "9876543210" }
        detail.requireView().findViewById<View>(R.id.llPhone).performClick()
        waitUntil { detail.childFragmentManager.fragments.any { it is PhoneNumberHandleDialog } }
        val dialog = detail.childFragmentManager.fragments.filterIsInstance<PhoneNumberHandleDialog>().single().requireView()

        dialog.findViewById<View>(R.id.llCall).performClick()
        // Calls and texts get the number prefixed with +91.
        assertEquals(Uri.parse("tel:+919876543210"), shadowOf(main).nextStartedActivity.data)
        dialog.findViewById<View>(R.id.llMessage).performClick()
        assertEquals(Uri.parse("sms:+919876543210"), shadowOf(main).nextStartedActivity.data)

        // With no WhatsApp package, an alert offers the store; its positive button opens a market
        // URI.
        dialog.findViewById<View>(R.id.llWhatsApp).performClick()
        val install = latestDialog() as AlertDialog
        assertEquals(main.getString(R.string.whats_app_not_installed), install.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        install.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market", shadowOf(main).nextStartedActivity.data!!.scheme)

        val packages = shadowOf(context.packageManager)
        // Installing the package and a resolver for the send intent lets the dialog find WhatsApp
        // on the next tap.
        packages.installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val send = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+919876543210")).setPackage("com.whatsapp")
        packages.addResolveInfoForIntent(send, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.whatsapp"; name = "Send" }
        })
        dialog.findViewById<View>(R.id.llWhatsApp).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("com.whatsapp", opened.`package`)
        assertEquals("https://api.whatsapp.com/send?phone=+919876543210", opened.data.toString())
    }

    @Test
    fun withoutNetworkCountryTheNumberIsDialledAsEnteredAndPricesHaveNoSymbol() {
        val user = signedInUser()
        val (_, custId) = createOrder(user, "Ravi Patel", "1000")
        val main = openMain()
        // The network country ISO is cleared before the details screen opens.
        shadowOf(context.getSystemService(android.telephony.TelephonyManager::class.java)).setNetworkCountryIso("")
        val customer = Customer("Ravi Patel", "9876543210", custId = custId)
        val detail = main.open(R.id.customerDetailFragment, CustomerDetailFragmentArgs("Ravi Patel", customer).toBundle())
        val row = OrderScreens.run { detail.row(0) }
        // The amount shows with no currency symbol or decimals, unlike the ₹1000.00 of the orders
        // list.
        assertEquals("1000", row.findViewById<android.widget.TextView>(R.id.txtOrderAmount).text.toString())
        detail.requireView().findViewById<View>(R.id.llPhone).performClick()
        waitUntil { detail.childFragmentManager.fragments.any { it is PhoneNumberHandleDialog } }
        val dialog = detail.childFragmentManager.fragments.filterIsInstance<PhoneNumberHandleDialog>().single().requireView()
        dialog.findViewById<View>(R.id.llCall).performClick()
        // Without a network country, the number is dialled as entered, with no prefix.
        assertEquals(Uri.parse("tel:9876543210"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun testingScreenPostsTheTestNotification() {
        val testing = Robolectric.buildActivity(TestingActivity::class.java).setup().get()
        testing.findViewById<Button>(R.id.btnInitializeBilling).performClick()
        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("HeyTitle", shadowOf(posted).contentTitle)
    }
}
