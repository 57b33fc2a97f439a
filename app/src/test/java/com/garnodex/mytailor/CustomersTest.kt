/*
 * Robolectric tests that drive the real customer list and customer detail screens, using the
 * helpers of OrderFlowScreens. Each test seeds orders first, then navigates as a user would, and
 * checks both what the screen holds and what the API returns afterwards. Lists load in pages, so
 * tests scroll to the end and wait for the remaining items before asserting.
 */
package com.garnodex.mytailor

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.garnodex.mytailor.dialogs.OrderAmountInformationDialog
import com.garnodex.mytailor.fragments.*
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomersTest : OrderFlowScreens() {

    /**
     * Entries may be null, and a null entry gives a null name, so an equality check fails while
     * one is present.
     */
    private fun names(f: CustomersFragment) = f.mArrayList.map { it?.custName }

    @Test
    fun customerListPagesSearchesAndDeletes() {
        signedInUser()
        (1..12).forEach { saveOrder("Customer $it") }
        val main = openMain()
        main.dashboard().click(R.id.cardCustomers)
        val customers = main.shown<CustomersFragment>()
        // First waits for the first page. Scrolling to its last row then brings the list near its
        // end and loads the rest.
        waitUntil { customers.mArrayList.size >= 10 }
        customers.list().scrollToPosition(customers.mArrayList.size - 1)
        // Both the backing list and the adapter must reach 12, which means no extra row is left.
        waitUntil { customers.mArrayList.size == 12 && customers.list().adapter!!.itemCount == 12 }
        // Newest first: Customer 12, saved last, comes first.
        assertEquals((12 downTo 1).map { "Customer $it" }, names(customers))

        val search = customers.requireView().findViewById<EditText>(R.id.edtSearch)
        // The expected four matches (1, 10, 11, 12) show that the lower-case query still matches
        // "Customer 1" inside each name.
        search.setText("customer 1")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { customers.mArrayList.size == 4 }
        assertEquals(listOf("Customer 12", "Customer 11", "Customer 10", "Customer 1"), names(customers))

        // In the filtered list, row 1 is Customer 11.
        customers.row(1).findViewById<View>(R.id.imgDelete).performClick()
        confirm(main.getString(R.string.delete_customer_confirmation))
        waitUntil { customers.mArrayList.size == 3 }
        assertEquals(listOf("Customer 12", "Customer 10", "Customer 1"), names(customers))
        // With 11 customers left and ten to a page, page 2 of the unfiltered list holds only the
        // oldest one.
        val left = APIClient.getClient().getAllCustomers(mapOf("user_id" to userId, "search" to "", "page" to "2")).blockingFirst().body()!!
        assertEquals(listOf("Customer 1"), left.data!!.map { it.custName })
    }

    @Test
    fun customerListAndCustomerDetailAskAgainForAPageThatFailed() {
        signedInUser()
        (1..22).forEach { saveOrder("Customer $it") }
        val main = openMain()
        main.dashboard().click(R.id.cardCustomers)
        val customers = main.shown<CustomersFragment>()
        pagingSurvivesFailures(customers.list(), "getAllCustomers") { customers.mArrayList }
        // Even though some calls failed, all 22 names must be present, once each, newest first.
        assertEquals((22 downTo 1).map { "Customer $it" }, names(customers))

        // The first call creates the customer and returns its id. The next 21 add orders to that
        // customer with distinct amounts, 1002 to 1022.
        val custId = saveOrder("Asha Rao")
        (2..22).forEach { saveOrder("Asha Rao", custId, mapOf("amount" to "${1000 + it}")) }
        // Opens the detail screen directly through its navigation arguments instead of tapping a
        // row.
        val detail = main.open(R.id.customerDetailFragment,
            CustomerDetailFragmentArgs("Asha Rao", com.garnodex.mytailor.model.Customer("Asha Rao", custId = custId)).toBundle()) as CustomerDetailFragment
        pagingSurvivesFailures(detail.list(), "getAllOrdersForCustomer") { detail.mArrayList }
        // Counting distinct order ids checks that no page was added twice after a failed call.
        assertEquals(22, detail.mArrayList.map { it!!.orderId }.toSet().size)
    }

    @Test
    fun existingCustomerChosenFromTheListStartsFromTheirLastMeasurements() {
        signedInUser()
        // The first order sets shoulder and sleeve_length; the second changes shoulder and adds
        // back_neck_depth and a cloth type.
        val custId = saveOrder("Meera Patel", extra = mapOf("shoulder" to "14", "sleeve_length" to "20"))
        saveOrder("Meera Patel", custId, mapOf("shoulder" to "15", "back_neck_depth" to "8", "cloth_type" to "Silk"))
        val main = openMain()
        main.dashboard().click(R.id.cardAddNewOrder)
        main.shown<CustomerGenderSelectionFragment>().apply { click(R.id.cardLadiesWear); click(R.id.imgNext) }
        main.shown<LadiesClothTypeSelectionFragment>().apply { click(R.id.cardLadiesWear); click(R.id.imgNext) }
        main.shown<GenderSelectionFragment>().apply { click(R.id.cardSelectExistingCustomer); click(R.id.imgNext) }
        main.shown<CustomersFragment>().row(0).performClick()

        val info = main.shown<CustomerInformationFragment>()
        // Waiting for the cloth type shows that the last order's details have reached the form.
        waitUntil { info.text(R.id.edtClothType) == "Silk" }
        // Name and phone carry over from the customer, but the amount starts empty for the new
        // order.
        assertEquals(listOf("Meera Patel", "98765", ""), listOf(info.text(R.id.edtCustomerName), info.text(R.id.edtPhoneNumber), info.text(R.id.edtAmount)))
        info.type(R.id.edtAmount, "500")
        // Sets the delivery date to today through the screen's date callback.
        info.onDateSelected(java.util.Calendar.getInstance(), -1)
        info.click(R.id.btnContinue)
        val blouse = main.shown<BlouseMeasurementFragment>()
        // Measurements come from the latest order only. Shoulder is 15 and back neck depth 8 from
        // order two. Sleeve length is empty because order two did not send it, although order one
        // did.
        assertEquals(listOf("15", "8", ""), listOf(blouse.text(R.id.edtShoulder), blouse.text(R.id.edtBackNeckDepth), blouse.text(R.id.edtSleeveLength)))
        blouse.click(R.id.btnContinue)
        // Missing measurements only ask for confirmation, and confirming moves on.
        confirm(main.getString(R.string.some_fields_missing))
        val extra = main.shown<FemaleAdditionalInformationFragment>()
        extra.type(R.id.edtQty, "1")
        extra.type(R.id.edtSpecialNotes, "Same as before")
        extra.click(R.id.btnSubmit)
        confirm("Order saved successfully")
        main.dashboard()
        // Two seeded orders plus the one just submitted.
        assertEquals(3, ordersOf(custId).orderData.size)
    }

    @Test
    fun customerDetailPagesOrdersMarksPaidAndShowsAmounts() {
        signedInUser()
        val custId = saveOrder("Asha Rao")
        (2..11).forEach { saveOrder("Asha Rao", custId, mapOf("amount" to "${1000 + it}")) }
        val main = openMain()
        main.dashboard().click(R.id.cardCustomers)
        main.shown<CustomersFragment>().row(0).performClick()
        val detail = main.shown<CustomerDetailFragment>()
        assertEquals("Asha Rao", detail.text(R.id.txtCustomerName))
        waitUntil { detail.mArrayList.isNotEmpty() }
        detail.list().scrollToPosition(detail.mArrayList.size - 1)
        // When every entry is non-null, the last page has replaced any placeholder row.
        waitUntil { detail.mArrayList.size == 11 && detail.mArrayList.all { it != null } }

        // Marking the newest order as delivered needs a confirmation. After that the row shows the
        // delivered label and the stored status is STATUS_PAID.
        detail.row(0).findViewById<View>(R.id.txtDelivered).performClick()
        confirm(main.getString(R.string.mark_order_as_paid_confirmation))
        waitUntil { detail.mArrayList[0]!!.status == Constant.STATUS_PAID }
        assertEquals(main.getString(R.string.delivered), detail.row(0).findViewById<android.widget.TextView>(R.id.txtOrderStatus).text.toString())
        assertEquals(Constant.STATUS_PAID, ordersOf(custId).orderData[0].status)

        // Newest first, row 0 holds amount 1011 and row 1 holds 1010. The dialog shows total 1010,
        // advance 200 and pending 1010 − 200 = 810, each formatted with the price placeholder.
        detail.row(1).findViewById<View>(R.id.txtOrderAmount).performClick()
        // The dialog is a child of the detail fragment, and it is read only once resumed, when its
        // views exist.
        waitUntil { detail.childFragmentManager.fragments.any { it is OrderAmountInformationDialog && it.isResumed } }
        val amounts = detail.childFragmentManager.fragments.first { it is DialogFragment } as OrderAmountInformationDialog
        assertEquals(listOf("1010.00", "200.00", "810.00").map { Utils.getPriceWithPlaceHolder(main, it) },
            listOf(R.id.txtTotalAmount, R.id.txtAdvanceAmount, R.id.txtPendingAmount).map { amounts.text(it) })
    }
}
