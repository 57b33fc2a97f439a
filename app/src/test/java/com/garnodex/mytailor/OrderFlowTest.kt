/*
 * Robolectric tests of the order flow, driven through MainActivity's fragments the way a tailor
 * taps them. placeOrder walks from the dashboard through the gender, cloth type, customer,
 * measurement and extra-information screens, and editOrder reopens that order from the customer's
 * details and checks that every screen shows what was saved. The screen helpers such as shown,
 * after, click, type and confirm, and the stored-order queries, come from the OrderFlowScreens
 * base class. The pant-shirt and ladies tests compare the saved fields with the typed values. The
 * remaining tests open single screens directly with bundled arguments, push them into each
 * validation alert or field error, and check that the screen stays current.
 */
package com.garnodex.mytailor

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.fragments.*
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.model.Customer
import androidx.core.os.bundleOf
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class OrderFlowTest : OrderFlowScreens() {

    /** Customer information as a tailor fills it, the delivery date picked in the date dialog. */
    private fun fillCustomer(info: CustomerInformationFragment, name: String) {
        info.type(R.id.edtCustomerName, name)
        info.type(R.id.edtPhoneNumber, "9876543210")
        info.type(R.id.edtAmount, "1000")
        info.type(R.id.edtAdvanceAmount, "200")
        // Tapping the delivery date field opens the date dialog, which latestDialog must return as
        // a DatePickerDialog or the cast fails.
        info.click(R.id.txtDeliveryDate)
        val picker = latestDialog() as DatePickerDialog
        val today = Calendar.getInstance()
        // The picker's earliest date has to lie within a minute of now, so a past delivery date
        // cannot be chosen.
        assertTrue(Math.abs(picker.datePicker.minDate - today.timeInMillis) < 60_000)
        // DatePicker months count from zero, so month 2 is March: for a current year Y the field
        // should then read 15-03-(Y+1).
        picker.updateDate(today.get(Calendar.YEAR) + 1, 2, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The field is only read after the dialog has closed, once the positive button's handling
        // has run.
        waitUntil { !picker.isShowing }
        assertEquals("15-03-${today.get(Calendar.YEAR) + 1}", info.text(R.id.txtDeliveryDate))
    }

    /**
     * Maps each ladies cloth type to its card on the cloth type screen. mapOf keeps insertion
     * order, which the female test relies on when it compares order types.
     */
    private val ladiesCards = mapOf(Constant.CLOTH_TYPE_BLOUSE to R.id.cardLadiesWear, Constant.CLOTH_TYPE_DRESS_KURTI to R.id.cardDressKurti,
        Constant.CLOTH_TYPE_LAHENGA_CHOLI to R.id.cardLahenga, Constant.CLOTH_TYPE_GOWN to R.id.cardGown)

    /** A new order of [type] for a new customer, from the dashboard; returns the measurements typed in. */
    private fun placeOrder(main: MainActivity, type: String, name: String): List<String> {
        main.dashboard().click(R.id.cardAddNewOrder)
        val gender = main.shown<CustomerGenderSelectionFragment>()
        // Pant-shirt is the only men's type used here; every other type goes through the ladies
        // card.
        if (type == Constant.CLOTH_TYPE_PANT_SHIRT) gender.click(R.id.cardMansWear) else gender.click(R.id.cardLadiesWear)
        gender.click(R.id.imgNext)
        // The !! fails the test at once if the type has no card in ladiesCards.
        if (type != Constant.CLOTH_TYPE_PANT_SHIRT) main.shown<LadiesClothTypeSelectionFragment>().apply { click(ladiesCards[type]!!); click(R.id.imgNext) }
        main.shown<GenderSelectionFragment>().apply { click(R.id.cardNewCustomer); click(R.id.imgNext) }
        val info = main.shown<CustomerInformationFragment>()
        fillCustomer(info, name)
        info.click(R.id.btnContinue)
        // The screen after the information form depends on the order type, so it is taken as it
        // comes and not cast.
        val measure = main.after(info)
        // Each field gets 30 plus its index, so a form with three fields gets 30, 31 and 32. The
        // list keeps that order, so callers can match fields by position.
        val values = measure.editTexts().mapIndexed { i, e -> "${30 + i}".also { e.setText(it) } }
        measure.click(R.id.btnContinue)
        val extra = main.after(measure)
        if (type == Constant.CLOTH_TYPE_PANT_SHIRT) {
            extra.type(R.id.edtPantQty, "2")
            extra.type(R.id.edtShirtQty, "1")
            // Toggling the cut belt switch makes it save as 1, while long belt and back pocket
            // stay at 0, as the pant-shirt test checks.
            extra.click(R.id.switchCutBelt)
        } else {
            // Every ladies type must end on the female extra screen, which has a single quantity
            // field.
            assertTrue(extra is FemaleAdditionalInformationFragment)
            extra.type(R.id.edtQty, "3")
        }
        extra.type(R.id.edtSpecialNotes, "Slim fit")
        extra.click(R.id.btnSubmit)
        confirm("Order saved successfully")
        // Reaching the dashboard again after the save is part of what this helper checks.
        main.dashboard()
        return values
    }

    /**
     * Edits the customer's only order from the customer's detail screen: every screen shows the
     * saved values; the first measurement is changed to "99" and saved.
     */
    private fun editOrder(main: MainActivity, name: String, values: List<String>, qtyField: Int) {
        main.dashboard().click(R.id.cardCustomers)
        val customers = main.shown<CustomersFragment>()
        // The customer list fills asynchronously; entries may be null, hence the safe calls. Once
        // the name appears, its index in mArrayList is used as the row position.
        waitUntil { customers.mArrayList.any { it?.custName == name } }
        customers.row(customers.mArrayList.indexOfFirst { it?.custName == name }).performClick()
        val detail = main.shown<CustomerDetailFragment>()
        // Row 0 is the customer's only order.
        detail.row(0).findViewById<View>(R.id.txtEdit).performClick()
        val info = main.shown<CustomerInformationFragment>()
        // The form is filled after a load, so the test waits on the amount before comparing the
        // other fields.
        waitUntil { info.text(R.id.edtAmount) == "1000" }
        // The delivery date must match the one fillCustomer picked.
        assertEquals(listOf(name, "200", "15-03-${Calendar.getInstance().get(Calendar.YEAR) + 1}"),
            listOf(info.text(R.id.edtCustomerName), info.text(R.id.edtAdvanceAmount), info.text(R.id.txtDeliveryDate)))
        info.click(R.id.btnContinue)
        val measure = main.after(info)
        // The measurement screen must show the placed values in the same order.
        assertEquals(values, measure.editTexts().map { it.text.toString() })
        // Only the first field is changed; the pant-shirt test reads it back as the waist.
        measure.editTexts()[0].setText("99")
        measure.click(R.id.btnContinue)
        val extra = main.after(measure)
        // Ladies orders saved 3 in edtQty and pant-shirt orders saved 2 in edtPantQty, so qtyField
        // picks which saved quantity to expect.
        assertEquals(listOf("Slim fit", if (qtyField == R.id.edtQty) "3" else "2"), listOf(extra.text(R.id.edtSpecialNotes), extra.text(qtyField)))
        extra.click(R.id.btnSubmit)
        confirm("Order updated successfully")
        // After the update the flow returns to the customer's detail screen with its first row
        // bound.
        main.shown<CustomerDetailFragment>().row(0)
    }

    @Test
    fun pantShirtOrderIsSavedAndEditedWithItsMeasurements() {
        signedInUser()
        val main = openMain()
        val values = placeOrder(main, Constant.CLOTH_TYPE_PANT_SHIRT, "Ravi Shah")
        // single() fails unless exactly one order is stored.
        val order = allOrders().single()
        val saved = orderDetails(order.orderId, Constant.CLOTH_TYPE_PANT_SHIRT)
        // The expected values are amount, advance, pant and shirt quantities, cut belt 1 from the
        // toggled switch, long belt and back pocket left at 0, and the notes.
        assertEquals(listOf("1000", "200", "2", "1", "1", "0", "0", "Slim fit"),
            listOf(saved.amount, saved.advanceAmount, saved.pantQty, saved.shirtQty, saved.cutBelt, saved.longBelt, saved.backPocket, saved.comment))
        // shoulders, sleeve and hips as the order details screen reads them
        assertEquals(listOf(values[14], values[13], values[1]), listOf(saved.shoulder, saved.sleevesLength, saved.hip))

        editOrder(main, "Ravi Shah", values, R.id.edtPantQty)
        // Editing must keep a single order under the same id rather than add a second one.
        val orders = ordersOf(order.custId).orderData
        assertEquals(listOf(order.orderId), orders.map { it.orderId })
        // The first measurement field, set to 99 in editOrder, is stored as the waist.
        assertEquals("99", orderDetails(order.orderId, Constant.CLOTH_TYPE_PANT_SHIRT).waist)
    }

    @Test
    fun femaleOrdersAreSavedAndEditedWithTheirMeasurements() {
        signedInUser()
        val main = openMain()
        // Each ladies type gets its own customer name, so editOrder finds exactly that customer.
        for (type in ladiesCards.keys) {
            val values = placeOrder(main, type, "Customer $type")
            editOrder(main, "Customer $type", values, R.id.edtQty)
            // editOrder ends on the customer detail screen, so the dashboard is opened before the
            // next placeOrder.
            main.open(R.id.dashboardFragment)
        }
        val orders = allOrders()
        // Orders are expected newest first, which is the map's order reversed, with the last
        // placed type at the head.
        assertEquals(ladiesCards.keys.reversed(), orders.map { it.orderType })
    }

    @Test
    fun editFromTheOrdersListReturnsToTheOrders() {
        signedInUser()
        // The order is stored directly with only two blouse measurements filled in.
        saveOrder("Gita", extra = mapOf("amount" to "900", "comment" to "Long", "blouse_length" to "52", "shoulder" to "14"))
        val main = openMain()
        main.dashboard().click(R.id.cardOrders)
        main.shown<OrdersFragment>().row(0).findViewById<View>(R.id.txtEdit).performClick()
        val info = main.shown<CustomerInformationFragment>()
        waitUntil { info.text(R.id.edtAmount) == "900" }
        info.click(R.id.btnContinue)
        // The blouse form must show the two saved measurements.
        val blouse = main.shown<BlouseMeasurementFragment>()
        assertEquals(listOf("52", "14"), listOf(blouse.text(R.id.edtBlouseLength), blouse.text(R.id.edtShoulder)))
        blouse.click(R.id.btnContinue)
        // With most blouse fields empty, continuing asks to confirm the missing fields; accepting
        // moves on to the extra screen.
        confirm(main.getString(R.string.some_fields_missing))
        main.shown<FemaleAdditionalInformationFragment>().click(R.id.btnSubmit)
        confirm("Order updated successfully")
        // The edit started from the orders list, so the update returns there.
        main.shown<OrdersFragment>()
    }

    @Test
    fun orderTypeAndCustomerInformationAreChecked() {
        signedInUser()
        val main = openMain()
        main.dashboard().click(R.id.cardAddNewOrder)
        // Pressing next with no gender chosen raises an alert instead of moving on.
        main.shown<CustomerGenderSelectionFragment>().click(R.id.imgNext)
        assertEquals(main.getString(R.string.select_gender_type), alertMessage())
        pressAlert()
        // The ladies cloth type screen is opened directly, and next with no type chosen is refused
        // too.
        main.open(R.id.ladiesClothTypeSelectionFragment).click(R.id.imgNext)
        assertEquals(main.getString(R.string.select_cloth_type), alertMessage())
        pressAlert()

        // The form is cast so the test can call onDateSelected on it directly.
        val info = main.open(R.id.customerInformationFragment, bundleOf("gender" to Constant.GENDER_MALE, "order_type" to Constant.CLOTH_TYPE_PANT_SHIRT)) as CustomerInformationFragment
        fun error(id: Int) = info.requireView().findViewById<TextView>(id).error?.toString()
        // check presses continue and compares the error on one field. Each later step fixes the
        // previous error, so the calls also show the order in which the rules are checked.
        fun check(id: Int, message: Int) {
            info.click(R.id.btnContinue)
            assertEquals(main.getString(message), error(id))
        }
        check(R.id.edtCustomerName, R.string.customer_name_empty)
        info.type(R.id.edtCustomerName, "Ravi")
        check(R.id.edtPhoneNumber, R.string.phone_empty)
        info.type(R.id.edtPhoneNumber, "call me")
        check(R.id.edtPhoneNumber, R.string.phone_invalid)
        info.type(R.id.edtPhoneNumber, "9876543210")
        info.type(R.id.edtEmail, "ravi@")
        // "ravi@" is refused as an email.
        check(R.id.edtEmail, R.string.email_invalid)
        // Clearing the email lets validation pass it and reach the delivery date, so the email is
        // optional.
        info.type(R.id.edtEmail, "")
        check(R.id.txtDeliveryDate, R.string.delivery_date_not_selected)
        // A missing date also shows a toast with the same text.
        assertEquals(main.getString(R.string.delivery_date_not_selected), ShadowToast.getTextOfLatestToast())
        // Picking today clears the date error; the second argument is passed as it stands.
        info.onDateSelected(Calendar.getInstance(), -1)
        check(R.id.edtAmount, R.string.amount_empty)
        info.type(R.id.edtAmount, "500")
        info.type(R.id.edtAdvanceAmount, "600")
        // An advance of 600 above an amount of 500 is refused.
        check(R.id.edtAdvanceAmount, R.string.advance_amount_err)
        // After every failed attempt the form is still the current screen.
        assertTrue(main.getCurrentFragment() === info)

        // a ladies' order asks for no phone number
        val ladies = main.open(R.id.customerInformationFragment, bundleOf("gender" to Constant.GENDER_FEMALE, "order_type" to Constant.CLOTH_TYPE_BLOUSE))
        ladies.type(R.id.edtCustomerName, "Meera")
        ladies.type(R.id.edtAmount, "500")
        (ladies as CustomerInformationFragment).onDateSelected(Calendar.getInstance(), -1)
        ladies.click(R.id.btnContinue)
        // A ladies' order reaches the blouse screen with no phone number and no advance.
        main.shown<BlouseMeasurementFragment>()
    }

    @Test
    fun measurementScreensNeedAtLeastOneValue() {
        signedInUser()
        val main = openMain()
        // Each ladies measurement form is opened with an empty measurement.
        for (screen in listOf(R.id.blouseMeasurementFragment, R.id.dressKurtiMeasurementFragment, R.id.lahengaCholiMeasurementFragment, R.id.gownMeasurementFragment)) {
            val form = main.open(screen, bundleOf("customer" to Customer("Meera"), "measurement" to CustomerMeasurement()))
            // Continuing with no values at all gives the mandatory-fields alert.
            form.click(R.id.btnContinue)
            assertEquals(main.getString(R.string.one_or_two_fields_mandatory), alertMessage())
            pressAlert()
            // With one value filled, continuing asks to confirm the missing fields, and the
            // negative button keeps the form open.
            form.editTexts()[0].setText("12")
            form.click(R.id.btnContinue)
            assertEquals(main.getString(R.string.some_fields_missing), alertMessage())
            pressAlert(DialogInterface.BUTTON_NEGATIVE)
            // The test waits for the dialog to close before checking which fragment is current.
            waitUntil { alert() == null }
            assertTrue(main.getCurrentFragment() === form)
        }
    }

    @Test
    fun pantShirtMeasurementsNeedEachRequiredValue() {
        signedInUser()
        val main = openMain()
        val form = main.open(R.id.newMeasurementFragment, bundleOf("customer" to Customer("Ravi"), "measurement" to CustomerMeasurement()))
        form.click(R.id.btnContinue)
        // An empty waist shows an error on the field instead of an alert.
        assertEquals(main.getString(R.string.enter_measurement), form.requireView().findViewById<TextView>(R.id.edtWaist).error?.toString())
        assertTrue(main.getCurrentFragment() === form)
        // These three fields are optional; every other field is filled with 30 so that continuing
        // succeeds.
        val optional = listOf(R.id.edtLegOpening, R.id.edtFrontChest, R.id.edtFrontHips)
        form.editTexts().filter { it.id !in optional }.forEach { it.setText("30") }
        form.click(R.id.btnContinue)
        main.shown<AdditionalInformationFragment>()
    }

    @Test
    fun additionalInformationChecksQuantityNotesAndServerAnswer() {
        signedInUser()
        val main = openMain()
        val male = main.open(R.id.additionalInformationFragment, bundleOf("customer" to Customer("Ravi"), "measurement" to CustomerMeasurement("500")))
        // A pant quantity of 0 with no shirt quantity is refused, because at least one of the two
        // is needed.
        male.type(R.id.edtPantQty, "0")
        male.click(R.id.btnSubmit)
        assertEquals(main.getString(R.string.pant_or_shirt_qty_mandatory), alertMessage())
        pressAlert()
        // With a shirt quantity of 1 the quantity check passes, and the empty notes raise the next
        // alert.
        male.type(R.id.edtShirtQty, "1")
        male.click(R.id.btnSubmit)
        assertEquals(main.getString(R.string.special_notes_empty), alertMessage())
        pressAlert(DialogInterface.BUTTON_NEGATIVE)

        // The measurement carries the gown cloth type into the female screen.
        val measurement = CustomerMeasurement("500").apply { localClothType = Constant.CLOTH_TYPE_GOWN }
        // The customer carries an order id that the server holds no order for, so submitting
        // updates a missing order.
        val female = main.open(R.id.femaleAdditionalInformationFragment, bundleOf("customer" to Customer("Meera", orderId = "404"), "measurement" to measurement))
        female.click(R.id.btnSubmit)
        assertEquals(main.getString(R.string.qty_mandatory), alertMessage())
        pressAlert()
        female.type(R.id.edtQty, "1")
        female.type(R.id.edtSpecialNotes, "Silk")
        female.click(R.id.btnSubmit)
        // The server's reply is shown as an alert, the form stays open and no order is stored.
        waitUntil { alertMessage() == "Order not found" }
        assertTrue(main.getCurrentFragment() === female)
        assertEquals(0, allOrders().size)
    }
}
