package com.garnodex.mytailor

import android.app.Activity
import android.os.Looper
import com.garnodex.mytailor.activity.SplashActivity
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start: launches SplashActivity under Robolectric against the backend stand-in,
 * follows its routing to the next screen and prints what that screen shows. With -Dstart.user=1 a
 * user is registered and stored first, as after a sign-in.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        Backend.start()
        if (System.getProperty("start.user") != null) {
            val fields = mapOf("name" to "Demo Tailors", "phone" to "9876500000", "email" to "demo@example.com",
                "city" to "Surat", "password" to "secret", "device_token" to "", "device_type" to "android", "language" to "en")
            val user = APIClient.getClient().register(HashMap(fields.mapValues { Utils.createRequestBody(it.value) }))
                .blockingFirst().body()!!.data
            prefs.setString(PreferenceManager.USER_ID, user.id)
            prefs.setUser(user)
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        val next = shadowOf(splash).nextStartedActivity
        println("SplashActivity routed to ${next.component!!.className}")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        waitUntil { true }
        Thread.sleep(1000)
        waitUntil { true }
        println("Screen ${screen.javaClass.simpleName} shows: " + shownTexts(screen.window.decorView).joinToString(" | "))
    }

}
