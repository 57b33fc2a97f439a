/*
 * Exercises the invoice screens of MainActivity under Robolectric against the backend reached
 * through APIClient. Private helpers seed the server with blocking calls: one creates an invoice
 * address and the other reads back a customer's billing address. Each test then opens a
 * destination, taps rows, menu items or form buttons, and waits for navigation, list reloads or
 * dialogs. It checks both what the screen shows and what the server now holds. The tests cover the
 * list of paid orders, paging retries, keeping a valid address selection, the address form, the
 * customer address form, and the PDF invoice with its share, print and failure paths.
 */
package com.garnodex.mytailor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.garnodex.mytailor.OrderScreens.confirmDialog
import com.garnodex.mytailor.OrderScreens.menu
import com.garnodex.mytailor.OrderScreens.navController
import com.garnodex.mytailor.OrderScreens.row
import com.garnodex.mytailor.OrderScreens.surface
import com.garnodex.mytailor.OrderScreens.text
import com.garnodex.mytailor.fragments.InvoiceAddressFragment
import com.garnodex.mytailor.fragments.InvoiceOrdersFragment
import com.garnodex.mytailor.model.OrderData
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The Robolectric runner lets real views, dialogs, menus and the navigation controller run on the
 * JVM without a device.
 */
@RunWith(RobolectricTestRunner::class)
class InvoiceTest {

    /**
     * Creates one invoice address for the user with fixed shop details and returns the id the
     * server assigns. The request keys are sent exactly as written. blockingFirst waits for the
     * answer, so the id exists before the test goes on. A null body throws through !!, and a data
     * value that is not a map fails the cast.
     */
    private fun invoiceAddress(user: User): String = (APIClient.getClient().addInvoiceAddress(hashMapOf("user_id" to user.id,
        "shop_name" to "Ravi Tailors", "street_name" to "MG Road", "landmart" to "Near bank", "city" to "Surat",
        "state" to "Gujarat", "pincode" to "395001")).blockingFirst().body()!!.data as Map<*, *>)["id"] as String

    /**
     * Reads the saved customer address for one customer and order straight from the server and
     * takes the first entry's custAddress. This lets a test compare it with the joined form
     * fields.
     */
    private fun billingAddress(custId: String, orderId: String): String = APIClient.getClient()
        .getCustomerAddress(hashMapOf("cust_id" to custId, "order_id" to orderId)).blockingFirst().body()!!.data[0].custAddress

    /**
     * Fills a field by id through setText, so text watchers fire but no key events are sent.
     */
    private fun View.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /**
     * Returns the error text a field currently shows, or null when none is set. Tests use it to
     * see which field validation stopped at.
     */
    private fun View.error(id: Int) = findViewById<EditText>(id).error?.toString()

    /**
     * Taps submit, then waits for a showing AppCompat alert rather than expecting it right after
     * the click. The alert only appears once the save has been answered. Only then is the dialog
     * with the expected message confirmed.
     */
    private fun submitAndConfirm(form: View, message: String) {
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { (latestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        confirmDialog(message)
    }

    @Test
    fun invoiceOrdersListPaidOrdersAndBillingGoesOnToTheCustomerAddress() {
        // Two orders are created, but only Asha's is moved to status "1", which the test name
        // treats as paid. The invoice list must hold that order alone, without an edit action.
        // Tapping it leads through the address picker to the customer address screen with all
        // three ids.
        val user = signedInUser()
        // createOrder gives back the order id first and the customer id second.
        val (paid, custId) = createOrder(user, "Asha", "1000")
        createOrder(user, "Bina", "500")
        APIClient.getClient().changeOrderStatus(mapOf("user_id" to user.id, "order_id" to paid, "order_type" to "pant_shirt",
            "status" to "1")).blockingFirst()
        val addressId = invoiceAddress(user)
        val main = openMain()
        val invoices = main.open(R.id.invoiceOrdersFragment)
        assertEquals("Asha", invoices.row(0).text(R.id.txtCustomerName))
        assertEquals(View.GONE, invoices.row(0).findViewById<View>(R.id.txtEdit).visibility)
        // A count of exactly 1 shows Bina's order is left out, not merely placed after Asha's.
        assertEquals(1, invoices.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)

        invoices.surface(0).performClick()
        waitUntil { main.destination() == R.id.invoiceAddressFragment }
        val addresses = main.getCurrentFragment()!!
        // The chosen order reaches the address picker as a Serializable OrderData argument.
        assertEquals(paid, (addresses.requireArguments().getSerializable("orderData") as OrderData).orderId)
        // With a single saved address, the first row is already checked before any tap.
        assertTrue(addresses.row(0).findViewById<android.widget.RadioButton>(R.id.radioInvoiceAddress).isChecked)
        addresses.surface(0).performClick()
        waitUntil { main.destination() == R.id.customerAddressFragment }
        val args = main.getCurrentFragment()!!.requireArguments()
        // These argument keys end in "ID". The invoice view later reads "custId", so the spelling
        // must match per destination.
        assertEquals(listOf(custId, paid, addressId), listOf("custID", "orderID", "addressID").map { args.getString(it) })
    }

    @Test
    fun invoiceOrdersAskAgainForAPageThatFailed() {
        // Twenty-two orders are marked with status "1", so the invoice list is expected to span
        // more than one page.
        val user = signedInUser()
        (1..22).forEach {
            val (orderId, _) = createOrder(user, "Customer $it", "100")
            APIClient.getClient().changeOrderStatus(mapOf("user_id" to user.id, "order_id" to orderId, "order_type" to "pant_shirt",
                "status" to "1")).blockingFirst()
        }
        val invoices = openMain().open(R.id.invoiceOrdersFragment) as InvoiceOrdersFragment
        pagingSurvivesFailures(invoices.requireView().findViewById(R.id.mRecyclerView), "getAllOrders") { invoices.mArrayList }
        // Checks the loaded list holds every customer exactly once, newest first: "Customer 22"
        // down to "Customer 1". A retried page that was dropped or loaded twice would break this
        // order or count.
        assertEquals((22 downTo 1).map { "Customer $it" }, invoices.mArrayList.map { it!!.custName })
    }

    @Test
    fun invoiceAddressesReloadedShorterKeepAValidSelection() {
        // Selects the third of three addresses, then deletes the first two on the server while the
        // add screen covers the list. After returning, only one row exists, so a selection still
        // pointing at index 2 would be out of range. Tapping row 0 must select it.
        val user = signedInUser()
        val ids = (1..3).map { invoiceAddress(user) }
        val main = openMain()
        var list = main.open(R.id.invoiceAddressFragment) as InvoiceAddressFragment
        list.surface(2).performClick()
        assertTrue(list.mArrayList[2].isSelected)
        // two of the addresses are deleted elsewhere while the add screen is open
        main.menu().performIdentifierAction(1, 0)
        waitUntil { main.destination() == R.id.addInvoiceAddressFragment }
        ids.take(2).forEach { APIClient.getClient().deleteInvoiceAddress(mapOf("user_id" to user.id, "address_id" to it)).blockingFirst() }
        // Popping back makes the list show again and reload from the server, now with one address.
        main.navController().popBackStack()
        // The list fragment is looked up again instead of reusing the earlier reference, since the
        // shown instance after navigation may differ.
        list = main.waitFor(R.id.invoiceAddressFragment) as InvoiceAddressFragment
        waitUntil { list.mArrayList.size == 1 }
        list.surface(0).performClick()
        assertTrue(list.mArrayList[0].isSelected)
    }

    @Test
    fun invoiceAddressesAreAddedEditedAndDeleted() {
        // Walks the address form through validation, add, edit and delete, checking the list and
        // finally the server.
        val user = signedInUser()
        val main = openMain()
        main.open(R.id.invoiceAddressFragment)
        main.menu().performIdentifierAction(1, 0)
        waitUntil { main.destination() == R.id.addInvoiceAddressFragment }
        var form = main.getCurrentFragment()!!.requireView()
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // An empty submit flags the shop name field first.
        assertEquals(main.getString(R.string.shop_name_and_number_empty), form.error(R.id.edtShopNameAndNumber))
        form.type(R.id.edtShopNameAndNumber, "Ravi Tailors")
        form.type(R.id.edtStreetName, "MG Road")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // With shop and street filled, the next error reported is on the landmark, so the form is
        // checked field by field.
        assertEquals(main.getString(R.string.landmark_empty), form.error(R.id.edtLandmark))
        form.type(R.id.edtLandmark, "Near bank")
        form.type(R.id.edtCity, "Surat")
        form.type(R.id.edtState, "Gujarat")
        form.type(R.id.edtZipCode, "395001")
        submitAndConfirm(form, "Address added successfully")
        waitUntil { main.destination() == R.id.invoiceAddressFragment }
        var list = main.getCurrentFragment()!!
        // The list row joins the six fields with bare commas, in form order.
        assertEquals("Ravi Tailors,MG Road,Near bank,Surat,Gujarat,395001", list.row(0).text(R.id.radioInvoiceAddress))

        list.row(0).findViewById<View>(R.id.txtEdit).performClick()
        waitUntil { main.destination() == R.id.addInvoiceAddressFragment }
        form = main.getCurrentFragment()!!.requireView()
        // Edit opens the same form, prefilled with the saved values.
        assertEquals("Near bank", form.text(R.id.edtLandmark))
        form.type(R.id.edtCity, "Vadodara")
        submitAndConfirm(form, "Address updated successfully")
        waitUntil { main.destination() == R.id.invoiceAddressFragment }
        list = main.getCurrentFragment()!!
        // Waits for the reloaded row, since the list comes back before the updated data is shown.
        waitUntil { list.row(0).text(R.id.radioInvoiceAddress).contains("Vadodara") }

        list.row(0).findViewById<View>(R.id.txtDelete).performClick()
        confirmDialog(main.getString(R.string.delete_invoice_confirmation))
        val rows = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView).adapter!!
        waitUntil { rows.itemCount == 0 }
        // The delete must also reach the server: the user's invoice address list there is empty.
        assertEquals(0, APIClient.getClient().getInvoiceAddress(mapOf("user_id" to user.id)).blockingFirst().body()!!.data.size)
    }

    @Test
    fun customerAddressWithAnEmptyFieldIsRefusedThenSavedAndTheInvoiceOpens() {
        // Opens the customer address form directly with the three string arguments. The form is
        // prefilled with house "Main road", street "Surat" and an empty city. A submit with the
        // empty city sets the city error and stays put. A complete submit saves and moves on to
        // the invoice view.
        val user = signedInUser()
        val (orderId, custId) = createOrder(user, "Asha", "1000")
        val addressId = invoiceAddress(user)
        val main = openMain()
        val screen = main.open(R.id.customerAddressFragment,
            Bundle().apply { putString("custID", custId); putString("orderID", orderId); putString("addressID", addressId) })
        val form = screen.requireView()
        waitUntil { form.text(R.id.edtHouseNameAndNumber) == "Main road" }
        assertEquals(listOf("Surat", ""), listOf(form.text(R.id.edtStreetName), form.text(R.id.edtCity)))
        form.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(main.getString(R.string.city_empty), form.error(R.id.edtCity))
        // Runs pending main-looper tasks, so any navigation posted by the refused submit would
        // already have happened before the destination check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(R.id.customerAddressFragment, main.destination())

        form.type(R.id.edtCity, "Surat")
        form.type(R.id.edtState, "Gujarat")
        form.type(R.id.edtZipCode, "395001")
        form.type(R.id.edtClothType, "Cotton")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { main.destination() == R.id.viewInvoiceFragment }
        // The server stores house, street, city, state, zip code and cloth type in that order,
        // joined by a comma and a space.
        assertEquals("Main road, Surat, Surat, Gujarat, 395001, Cotton", billingAddress(custId, orderId))
        val args = main.getCurrentFragment()!!.requireArguments()
        // The invoice view's keys mix "custId" with "addressID" and "orderID", matching how the
        // view invoice screen is opened elsewhere in this file.
        assertEquals(listOf(custId, addressId, orderId), listOf("custId", "addressID", "orderID").map { args.getString(it) })
    }

    @Test
    fun viewInvoiceDownloadsThePdfAndSharesAndPrintsIt() {
        // Once the PDF is downloaded, menu items 1 and 2 show. Item 2 shares the cached file
        // through a content URI with read permission granted. Item 1 starts PrintingActivity with
        // the file's path.
        val user = signedInUser()
        val (orderId, custId) = createOrder(user, "Asha", "1000")
        val addressId = invoiceAddress(user)
        val main = openMain()
        main.open(R.id.viewInvoiceFragment,
            Bundle().apply { putString("custId", custId); putString("addressID", addressId); putString("orderID", orderId) })
        waitUntil { main.menu().findItem(1)?.isVisible == true }
        // Item 2 is checked without its own wait, so it must become visible together with item 1.
        assertTrue(main.menu().findItem(2).isVisible)
        // The invoice is cached as invoice_<orderId>.pdf in the app's cache directory.
        val file = File(context.cacheDir, "invoice_$orderId.pdf")
        // Compares the first four bytes with "%PDF", the header every PDF file starts with, so an
        // error page saved under that name would fail.
        assertEquals("%PDF", String(file.readBytes().copyOf(4)))

        main.menu().performIdentifierAction(2, 0)
        val share = shadowOf(main).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf"), listOf(share.action, share.type))
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI authority equals the app's package name, and the path mirrors the cache file
        // name.
        assertEquals(listOf("content", "com.garnodex.mytailor", "/cache/invoice_$orderId.pdf"), listOf(uri.scheme, uri.authority, uri.path))
        // Without this flag, the receiving app could not read the content URI.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        main.menu().performIdentifierAction(1, 0)
        val print = shadowOf(main).nextStartedActivity
        assertEquals(PrintingActivity::class.java.name, print.component!!.className)
        // PrintingActivity gets the absolute file path as EXTRA_TEXT, not a URI.
        assertEquals(file.absolutePath, print.getStringExtra(Intent.EXTRA_TEXT))
        // PrintingActivity hands that file to PrintManager; Robolectric has no shadow that records the job.
        org.robolectric.Robolectric.buildActivity(PrintingActivity::class.java, print).setup()
    }

    @Test
    fun viewInvoiceFailuresOfferNoShareOrPrint() {
        // Covers two failure paths of the invoice view: a server refusal shown as a dialog, and a
        // download that cannot be written. Neither path leaves share or print available.
        val user = signedInUser()
        val (orderId, custId) = createOrder(user, "Asha", "1000")
        val addressId = invoiceAddress(user)
        val main = openMain()
        // The server refuses an unknown invoice address: its message is shown.
        main.open(R.id.viewInvoiceFragment,
            Bundle().apply { putString("custId", custId); putString("addressID", "999"); putString("orderID", orderId) })
        waitUntil { latestDialog()?.isShowing == true }
        // The dialog shows the server's own message text.
        assertEquals("Invoice address not found", latestDialog()!!.findViewById<android.widget.TextView>(android.R.id.message).text)
        latestDialog()!!.dismiss()
        // Dismissing and popping back clears the first attempt, so the second open starts from a
        // fresh invoice screen.
        main.navController().popBackStack()

        // A download that can't be saved ends in onFailure: the progress bar goes and no menu item shows.
        File(context.cacheDir, "invoice_$orderId.pdf").mkdirs()
        // A directory now sits at the PDF's path, so saving the download cannot create the file.
        val invoice = main.open(R.id.viewInvoiceFragment,
            Bundle().apply { putString("custId", custId); putString("addressID", addressId); putString("orderID", orderId) })
        val progress = invoice.requireView().findViewById<View>(R.id.progressBar)
        // The progress bar going away is the only signal the test has that the failure handling
        // has run.
        waitUntil { progress.visibility == View.GONE }
        assertFalse(main.menu().findItem(1).isVisible || main.menu().findItem(2).isVisible)
    }
}
