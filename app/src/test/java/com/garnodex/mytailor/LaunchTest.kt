package com.garnodex.mytailor

import android.os.Looper
import com.garnodex.mytailor.activity.IntroductionActivity
import com.garnodex.mytailor.activity.LanguageSelectionActivity
import com.garnodex.mytailor.activity.LoginActivity
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.activity.SplashActivity
import com.garnodex.mytailor.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() {
        Backend.start()
    }

    private fun splashRoutesTo(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return startedActivity(splash)
    }

    @Test
    fun splashRoutesByStoredState() {
        assertEquals(IntroductionActivity::class.java.name, splashRoutesTo())
        prefs.setBoolean(PreferenceManager.IS_INTRO_DONE, true)
        assertEquals(LanguageSelectionActivity::class.java.name, splashRoutesTo())
        prefs.setString(PreferenceManager.USER_ID, "7")
        assertEquals(MainActivity::class.java.name, splashRoutesTo())
    }
}
