package com.garnodex.mytailor

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.fragments.*
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.Utils
import com.garnodex.mytailor.util.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog

/** Steps through the order flow's screens as a tailor does, shared by the customer and order tests. */
abstract class OrderFlowScreens {

    /** The fragment MainActivity shows once it is a resumed [T]. */
    inline fun <reified T : Fragment> MainActivity.shown(): T {
        waitUntil { (getCurrentFragment() as? T)?.isResumed == true }
        return getCurrentFragment() as T
    }

    /** The app's alert on screen (an interstitial ad may have opened after it), or null. */
    fun alert(): AlertDialog? = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing } as AlertDialog?

    fun alertMessage(): String? = alert()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Presses the showing alert's button, e.g. [DialogInterface.BUTTON_POSITIVE]. */
    fun pressAlert(button: Int = DialogInterface.BUTTON_POSITIVE) {
        alert()!!.getButton(button).performClick()
    }

    /** Waits for a showing alert with [message], then presses its positive button. */
    fun confirm(message: String) {
        waitUntil { alertMessage() == message }
        pressAlert()
    }

    /** Every text field of a screen, in layout order. */
    fun Fragment.editTexts(): List<EditText> {
        val out = ArrayList<EditText>()
        fun walk(v: View) {
            if (v is EditText) out.add(v) else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(requireView())
        return out
    }

    fun orderDetails(orderId: String, type: String): CustomerMeasurement =
        APIClient.getClient().getOrderDetails(mapOf("user_id" to userId,
            "order_id" to orderId, "order_type" to type)).blockingFirst().body()!!.data

    /** The dashboard, once its figures have loaded (leaving it earlier drops their answer on no view). */
    fun MainActivity.dashboard(): DashboardFragment {
        val dashboard = shown<DashboardFragment>()
        waitUntil { dashboard.disposable?.isDisposed != false }
        return dashboard
    }

    /** The screen MainActivity shows once it has moved on from [from] and is resumed. */
    fun MainActivity.after(from: Fragment): Fragment {
        waitUntil { getCurrentFragment().let { it != null && it !== from && it.isResumed } }
        return getCurrentFragment()!!
    }

    fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.mRecyclerView)

    /** The row at [position] of a screen's list, once loaded and laid out. */
    fun Fragment.row(position: Int): View {
        list().scrollToPosition(position)
        waitUntil { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    val userId get() = prefs.getString(PreferenceManager.USER_ID)

    fun ordersOf(custId: String) = APIClient.getClient().getAllOrdersForCustomer(mapOf("user_id" to userId, "cust_id" to custId, "page" to "1"))
        .blockingFirst().body()!!.data!!.single()

    /** An order saved on the server for setup, as the app's save screens send it; returns cust_id. */
    fun saveOrder(name: String, custId: String = "", extra: Map<String, String> = emptyMap()): String =
        createOrder(prefs.getUser()!!, name, "1000", "add_blouse", mapOf("cust_id" to custId, "cust_mobile" to "98765",
            "advance_amount" to "200", "delivery_date" to "15-03-2030") + extra).second

    fun allOrders() = APIClient.getClient().getAllOrders(mapOf("user_id" to userId, "page" to "1")).blockingFirst().body()!!.data
}
