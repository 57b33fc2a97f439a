package com.garnodex.mytailor

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.findNavController
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.backend.BackendServer
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.ApiInterface
import com.garnodex.mytailor.util.Utils
import org.robolectric.Robolectric
import com.garnodex.mytailor.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The backend stand-in, started once for the whole test run, and the app pointed at it before
 * any request is made.
 */
object Backend {
    val server: BackendServer by lazy {
        BackendServer().start().also { System.setProperty("mytailor.base_url", it.baseUrl) }
    }

    fun start() = server
}

val context: Context get() = RuntimeEnvironment.getApplication()

val prefs get() = PreferenceManager(context)

/** Runs the main looper until [condition] holds, while requests finish on their own threads. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** The next activity the given one started, as an intent's component class name. */
fun startedActivity(activity: Activity): String? =
    shadowOf(activity).nextStartedActivity?.component?.className

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

private var users = 0

/**
 * Registers a new tailor on the backend stand-in and stores it as the signed-in user, as a sign-in
 * does.
 */
fun signedInUser(): User {
    Backend.start()
    val n = "${System.nanoTime()}${users++}"
    val fields = mapOf("name" to "Tailor $n", "phone" to n.takeLast(10), "email" to "tailor$n@example.com",
        "city" to "Surat", "password" to "secret", "device_token" to "", "device_type" to "android", "language" to "en")
    val user = APIClient.getClient().register(HashMap(fields.mapValues { Utils.createRequestBody(it.value) }))
        .blockingFirst().body()!!.data
    prefs.setUser(user)
    prefs.setString(PreferenceManager.USER_ID, user.id)
    return user
}

/** MainActivity with its dashboard shown, in a country whose currency the price labels use. */
fun openMain(): MainActivity {
    // FileProvider keeps the roots of the first test in a static cache, while each test has its own folders.
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil { main.getCurrentFragment() != null }
    return main
}

fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

/** Waits until MainActivity shows [destination] with its fragment resumed, and returns that fragment. */
fun MainActivity.waitFor(destination: Int): Fragment {
    waitUntil { destination() == destination && getCurrentFragment()?.isResumed == true }
    return getCurrentFragment()!!
}

/** Navigates MainActivity's graph to a destination and returns the fragment shown there. */
fun MainActivity.open(destination: Int, args: android.os.Bundle? = null): Fragment {
    findNavController(R.id.nav_host_fragment).navigate(destination, args)
    return waitFor(destination)
}

fun Fragment.click(id: Int) {
    requireView().findViewById<View>(id).performClick()
}

fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

/** The texts a view shows, its hidden children left out. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Creates an order on the stand-in as the order screens send it; returns its order id and customer id. */
fun createOrder(user: User, name: String, amount: String, endpoint: String = "add_customer",
                fields: Map<String, String> = emptyMap()): Pair<String, String> {
    val parts = mapOf("user_id" to user.id, "cust_name" to name, "cust_mobile" to "9876500000", "cust_email" to "",
        "cust_address" to "Main road", "cust_city" to "Surat", "amount" to amount, "advance_amount" to "100",
        "delivery_date" to "25-12-2030", "comment" to "") + (if (endpoint == "add_customer")
        mapOf("pant_qty" to "1", "shirt_qty" to "1") else mapOf("qty" to "1")) + fields
    val body = HashMap(parts.mapValues { Utils.createRequestBody(it.value) })
    val api = APIClient.getClient()
    val data = (if (endpoint == "add_customer") api.addCustomer(body, null) else api.addBlouse(body, null))
        .blockingFirst().body()!!.data as Map<*, *>
    return data["order_id"] as String to data["cust_id"] as String
}


/** Clicks a button of an AlertDialog and runs its listener, which the dialog posts to the main looper. */
fun androidx.appcompat.app.AlertDialog.click(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** While [block] runs, the app's requests through [method] of ApiInterface fail as a dropped connection does. */
fun failingRequests(method: String, block: () -> Unit) {
    val field = APIClient::class.java.getDeclaredField("apiInterface").apply { isAccessible = true }
    val real = APIClient.getClient()
    field.set(APIClient, java.lang.reflect.Proxy.newProxyInstance(real.javaClass.classLoader, arrayOf(ApiInterface::class.java)) { _, m, args ->
        if (m.name == method) io.reactivex.Observable.error<Any>(java.io.IOException()) else m.invoke(real, *args.orEmpty())
    })
    try { block() } finally { field.set(APIClient, real) }
}

/** While [block] runs, the device has no network. */
fun offline(block: () -> Unit) {
    val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
    val network = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
    connectivity.setActiveNetworkInfo(null)
    try { block() } finally { connectivity.setActiveNetworkInfo(network) }
}

/** Scrolls a list to its top and back to its end, as a tailor does to see more. */
fun RecyclerView.scrollToEnd() {
    scrollToPosition(0)
    waitUntil { true }
    scrollToPosition(adapter!!.itemCount - 1)
    waitUntil { true }
}

/**
 * A paged list of 22 entries ([entries] of the screen, its loading row as null): the second page
 * is asked for while requests through [method] fail, the third while offline, and each again on
 * the next scroll. The loading row goes with each failure and no page is skipped.
 */
fun pagingSurvivesFailures(list: RecyclerView, method: String, entries: () -> List<Any?>) {
    fun shows(message: String) = (latestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
    waitUntil { entries().size == 11 }
    failingRequests(method) {
        list.scrollToEnd()
        waitUntil { shows(java.io.IOException().toString()) }
    }
    latestDialog()!!.dismiss()
    assertEquals(10, entries().size)
    list.scrollToEnd()
    waitUntil { entries().size == 21 }
    offline {
        list.scrollToEnd()
        waitUntil { shows(context.getString(R.string.internet_not_connected)) }
    }
    latestDialog()!!.dismiss()
    assertEquals(20, entries().size)
    list.scrollToEnd()
    waitUntil { entries().size == 22 }
}
