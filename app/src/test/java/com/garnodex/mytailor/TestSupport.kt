package com.garnodex.mytailor

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.garnodex.mytailor.backend.BackendServer
import com.garnodex.mytailor.util.PreferenceManager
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
