/*
 * Robolectric tests of the orders list, the order details, the amount dialog and bill generation,
 * checked against the app's API client. OrderScreens gathers the helpers these tests share:
 * reading bound RecyclerView rows, accepting a confirmation after checking its message, reaching
 * MainActivity's navigation controller and toolbar menu, tapping a row's swipe surface, and
 * reading an order's status from the server. Each test signs a user in, creates orders through
 * createOrder, opens a screen with open, then acts on rows. It then waits for the totals, labels
 * or navigation that follow, often checking the stored status as well.
 */
package com.garnodex.mytailor

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garnodex.mytailor.OrderScreens.confirmDialog
import com.garnodex.mytailor.OrderScreens.menu
import com.garnodex.mytailor.OrderScreens.navController
import com.garnodex.mytailor.OrderScreens.orderStatus
import com.garnodex.mytailor.OrderScreens.row
import com.garnodex.mytailor.OrderScreens.surface
import com.garnodex.mytailor.OrderScreens.text
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.model.OrderData
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Setup and screen helpers of the order and invoice tests. */
object OrderScreens {
    /** The RecyclerView's row at [position], once bound. */
    fun Fragment.row(position: Int): View {
        // The list screens used here all place their rows in mRecyclerView.
        val list = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // A row has a view holder only after data and layout have reached it, so the helper waits
        // for it.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun confirmDialog(expected: String) {
        // The cast fails unless the latest dialog is an AlertDialog.
        val dialog = latestDialog() as AlertDialog
        assertEquals(expected, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    fun MainActivity.navController() = androidx.navigation.Navigation.findNavController(this, R.id.nav_host_fragment)

    fun MainActivity.menu(): android.view.Menu = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu

    /**
     * The tests tap the swipe layout's surface view to open an order's details.
     */
    fun Fragment.surface(position: Int) = (row(position).findViewById<View>(R.id.swipeLayout) as com.daimajia.swipe.SwipeLayout).surfaceView

    /**
     * Only page 1 is read, so the order must be on it; first throws if no order carries that id.
     */
    fun orderStatus(user: User, orderId: String): String = APIClient.getClient()
        .getAllOrders(mapOf("user_id" to user.id, "page" to "1")).blockingFirst().body()!!.data.first { it.orderId == orderId }.status
}

@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    @Test
    fun ordersListShowsTotalsAndSwipeMarksPaid() {
        val user = signedInUser()
        createOrder(user, "Asha", "1000")
        createOrder(user, "Bina", "500")
        val main = openMain()
        val orders = main.open(R.id.ordersFragment)
        val view = orders.requireView()
        // Pending starts as the sum of both amounts, 1000 + 500 = 1500, shown with ₹ and two
        // decimals.
        waitUntil { view.text(R.id.txtPaymentPending) == "₹1500.00" }
        assertEquals("₹0.00", view.text(R.id.txtPaymentReceived))
        val first = orders.row(0)
        // Bina, created last, is listed first.
        assertEquals("Bina", first.text(R.id.txtCustomerName))
        assertEquals("Pending", first.text(R.id.txtOrderStatus))

        first.findViewById<View>(R.id.txtDelivered).performClick()
        confirmDialog(main.getString(R.string.mark_order_as_paid_confirmation))
        // Marking Bina paid moves 500 into received and leaves 1000 pending.
        waitUntil { view.text(R.id.txtPaymentReceived) == "₹500.00" }
        assertEquals("₹1000.00", view.text(R.id.txtPaymentPending))
        assertEquals("Delivered", orders.row(0).text(R.id.txtOrderStatus))
        // the same action on a paid order moves it back to pending, and its amount with it
        orders.row(0).findViewById<View>(R.id.txtDelivered).performClick()
        confirmDialog(main.getString(R.string.mark_order_as_paid_confirmation))
        // The second toggle restores 0 received and 1500 pending.
        waitUntil { orders.row(0).text(R.id.txtOrderStatus) == "Pending" }
        assertEquals(listOf("₹0.00", "₹1500.00"), listOf(view.text(R.id.txtPaymentReceived), view.text(R.id.txtPaymentPending)))
        orders.row(0).findViewById<View>(R.id.txtDelivered).performClick()
        confirmDialog(main.getString(R.string.mark_order_as_paid_confirmation))
        waitUntil { view.text(R.id.txtPaymentReceived) == "₹500.00" }
        // The server's status "1" filter must return only Bina, the order left paid.
        val paid = APIClient.getClient().getAllOrders(mapOf("user_id" to user.id, "page" to "1", "status" to "1"))
            .blockingFirst().body()!!.data
        assertEquals(listOf("Bina"), paid.map { it.custName })
    }

    @Test
    fun ordersListLoadsTheNextPageOnScroll() {
        val user = signedInUser()
        (1..12).forEach { createOrder(user, "Customer $it", "100") }
        val orders = openMain().open(R.id.ordersFragment)
        val list = orders.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The first load must bring in at least 11 items before the test scrolls.
        waitUntil { list.adapter!!.itemCount >= 11 }
        // Scrolling near the end asks for the next page.
        list.scrollToPosition(10)
        // The test waits until the count settles at 12 and position 11 has view type 1 before it
        // reads that row.
        waitUntil { list.adapter!!.itemCount == 12 && list.adapter!!.getItemViewType(11) == 1 }
        list.scrollToPosition(11)
        // Newest first, so the oldest order, Customer 1, is last.
        assertEquals("Customer 1", orders.row(11).text(R.id.txtCustomerName))
    }

    @Test
    fun ordersListAsksAgainForAPageThatFailed() {
        val user = signedInUser()
        (1..22).forEach { createOrder(user, "Customer $it", "100") }
        val orders = openMain().open(R.id.ordersFragment) as com.garnodex.mytailor.fragments.OrdersFragment
        // The shared paging check is run on this list for getAllOrders, reading the loaded items
        // from mArrayList.
        pagingSurvivesFailures(orders.requireView().findViewById(R.id.mRecyclerView), "getAllOrders") { orders.mArrayList }
        // All 22 orders must end up loaded, newest first, with none repeated or missing.
        assertEquals((22 downTo 1).map { "Customer $it" }, orders.mArrayList.map { it!!.custName })
    }

    @Test
    fun orderRowOpensAmountDialogAndEdit() {
        val user = signedInUser()
        val (orderId, custId) = createOrder(user, "Asha", "1000")
        val main = openMain()
        val orders = main.open(R.id.ordersFragment)
        orders.row(0).findViewById<View>(R.id.txtOrderAmount).performClick()
        // The amount dialog is a child fragment, so the test waits until one exists.
        waitUntil { orders.childFragmentManager.fragments.isNotEmpty() }
        val dialog = orders.childFragmentManager.fragments[0].requireView()
        // Pending is total minus advance: 1000 − 100 = 900.
        assertEquals(listOf("₹1000.00", "₹100.00", "₹900.00"),
            listOf(R.id.txtTotalAmount, R.id.txtAdvanceAmount, R.id.txtPendingAmount).map { dialog.text(it) })

        orders.row(0).findViewById<View>(R.id.txtEdit).performClick()
        waitUntil { main.destination() == R.id.customerInformationFragment }
        val args = main.getCurrentFragment()!!.requireArguments()
        val customer = args.getSerializable("customer") as com.garnodex.mytailor.model.Customer
        // navigationTo is ORDERS, the value that sends an edit back to the orders list; the gender
        // and type match the pant-shirt order that createOrder makes here.
        assertEquals(listOf(orderId, custId, Constant.NAVIGATION_ORDERS, "male", "pant_shirt"),
            listOf(customer.orderId, customer.custId, customer.navigationTo, args.getString("gender"), args.getString("order_type")))
    }

    @Test
    fun orderDetailsShowPantShirtMeasurementsNotesAndShare() {
        val user = signedInUser()
        createOrder(user, "Asha", "1000", fields = mapOf("out_seam" to "40", "waist" to "32", "cut_belt" to "1",
            "long_belt" to "0", "back_pocket" to "2", "comment" to "Double stitch"))
        val main = openMain()
        val orders = main.open(R.id.ordersFragment)
        orders.surface(0).performClick()
        waitUntil { main.destination() == R.id.orderDetailsFragment }
        val details = main.getCurrentFragment()!!
        val view = details.requireView()
        // The customer block becomes visible once the details have loaded.
        waitUntil { view.findViewById<View>(R.id.llCustomerDetail).visibility == View.VISIBLE }
        assertEquals("Pant Details", details.row(0).text(R.id.txtHeader))
        // Row 0 is the section header and row 1 the first measurement, shown with an inch mark.
        assertEquals(listOf("Out Seam", "40\""), listOf(details.row(1).text(R.id.txtMeasurementTitle), details.row(1).text(R.id.txtMeasurement)))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.llGentsLayout).visibility)
        // Belt flags 1 and 0 read Yes and No, and the back pocket shows its count of 2.
        assertEquals(listOf("Yes", "No", "2"), listOf(R.id.txtCutBelt, R.id.txtLongBelt, R.id.txtBackPocket).map { view.text(it) })

        view.findViewById<View>(R.id.txtSpecialNotes).performClick()
        val notes = latestDialog() as AlertDialog
        assertEquals("Double stitch", notes.findViewById<TextView>(android.R.id.message)!!.text.toString())
        notes.dismiss()

        // Menu item 1 shares the order as plain text.
        main.menu().performIdentifierAction(1, 0)
        val share = shadowOf(main).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain"), listOf(share.action, share.type))
        // The shared text starts with the name, a blank line, the section header, then one "Title:
        // value\"" line per measurement.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Asha\n\nPant Details\nOut Seam: 40\"\nWaist: 32\"\n"))
    }

    @Test
    fun orderDetailsShowBlouseMeasurementsAndStatusLabelMarksPaid() {
        val user = signedInUser()
        val (orderId, _) = createOrder(user, "Bina", "800", "add_blouse", mapOf("shoulder" to "14", "blouse_length" to "15"))
        val main = openMain()
        main.open(R.id.ordersFragment).surface(0).performClick()
        waitUntil { main.destination() == R.id.orderDetailsFragment }
        val details = main.getCurrentFragment()!!
        val view = details.requireView()
        waitUntil { view.findViewById<View>(R.id.llCustomerDetail).visibility == View.VISIBLE }
        // The gents layout is hidden for a blouse order.
        assertEquals(View.GONE, view.findViewById<View>(R.id.llGentsLayout).visibility)
        assertEquals("Blouse Front", details.row(0).text(R.id.txtHeader))
        assertEquals(listOf("Shoulder", "14\""), listOf(details.row(1).text(R.id.txtMeasurementTitle), details.row(1).text(R.id.txtMeasurement)))
        // With no comment stored, the notes field is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.txtSpecialNotes).visibility)

        view.findViewById<View>(R.id.txtOrderStatus).performClick()
        confirmDialog(main.getString(R.string.mark_order_as_paid_confirmation))
        // Tapping the status label marks the order paid on the server without leaving the details
        // screen.
        waitUntil { orderStatus(user, orderId) == "1" }
        assertEquals(R.id.orderDetailsFragment, main.destination())
        waitUntil { view.text(R.id.txtOrderStatus) == "Delivered" }
        // Once the order is paid, the label carries no background tint.
        assertEquals(null, view.findViewById<View>(R.id.txtOrderStatus).backgroundTintList)
    }

    @Test
    fun generateBillMarksAPendingOrderPaidThenOpensInvoiceAddresses() {
        val user = signedInUser()
        val main = openMain()
        // billed confirms the paid prompt, expects the invoice address screen with this order's
        // data, and checks that the server now has status "1".
        fun billed(orderId: String, click: () -> Unit) {
            click()
            confirmDialog(main.getString(R.string.mark_order_as_paid_confirmation))
            waitUntil { main.destination() == R.id.invoiceAddressFragment }
            assertEquals("1", orderStatus(user, orderId))
            val order = main.getCurrentFragment()!!.requireArguments().getSerializable("orderData") as OrderData
            assertEquals(orderId, order.orderId)
            // Popping back to the dashboard, and keeping it, gives each entry point the same
            // starting screen.
            main.navController().popBackStack(R.id.dashboardFragment, false)
        }
        val (fromList, _) = createOrder(user, "Asha", "1000")
        billed(fromList) { main.open(R.id.ordersFragment).row(0).findViewById<View>(R.id.llGenerateBill).performClick() }

        val (fromDetails, _) = createOrder(user, "Bina", "500")
        // Bina is the newest order, so she is row 0.
        main.open(R.id.ordersFragment).surface(0).performClick()
        waitUntil { main.destination() == R.id.orderDetailsFragment }
        billed(fromDetails) { main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.llGenerateBill).performClick() }

        val (fromCustomer, custId) = createOrder(user, "Chitra", "700")
        val customer = com.garnodex.mytailor.model.Customer("Chitra", custId = custId)
        billed(fromCustomer) {
            // The customer detail screen needs only the customer's custId to list Chitra's order.
            main.open(R.id.customerDetailFragment, android.os.Bundle().apply { putSerializable("customer", customer) })
                .row(0).findViewById<View>(R.id.llGenerateBill).performClick()
        }
    }
}
