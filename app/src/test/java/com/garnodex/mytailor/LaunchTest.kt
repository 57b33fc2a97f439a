/*
 * Checks first-run routing with Robolectric, driving activities directly and reading which
 * activity each one started. The splash screen picks its next screen from stored preferences. The
 * introduction pager records when it is done. Language selection refuses to continue until a
 * language is chosen, then stores and applies it before login. Steps share state only through
 * prefs.
 */
package com.garnodex.mytailor

import android.os.Looper
import com.garnodex.mytailor.activity.IntroductionActivity
import com.garnodex.mytailor.activity.LanguageSelectionActivity
import com.garnodex.mytailor.activity.LoginActivity
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.activity.SplashActivity
import com.garnodex.mytailor.util.PreferenceManager
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast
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
        // Backend.start() runs before each test in this class.
        Backend.start()
    }

    /**
     * Builds a fresh SplashActivity and advances the main looper by 2000 ms so its delayed routing
     * runs. It returns the class name of the activity it started, or null.
     */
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

    @Test
    fun introductionThenLanguageThenLogin() {
        val intro = Robolectric.buildActivity(IntroductionActivity::class.java).setup().get()
        val next = intro.findViewById<Button>(R.id.btnNext)
        next.performClick()
        next.performClick()
        // Two taps move the pager from page 0 to page 2, its last page. The third tap then
        // finishes instead of paging.
        assertEquals(2, intro.findViewById<ViewPager>(R.id.viewPager).currentItem)
        next.performClick()
        assertEquals(true, prefs.getBoolean(PreferenceManager.IS_INTRO_DONE))
        assertEquals(LanguageSelectionActivity::class.java.name, startedActivity(intro))

        val language = Robolectric.buildActivity(LanguageSelectionActivity::class.java).setup().get()
        language.findViewById<ImageView>(R.id.imgNext).performClick()
        // Without a chosen language, the next arrow only shows a toast and starts nothing.
        assertEquals(language.getString(R.string.pls_select_language), ShadowToast.getTextOfLatestToast())
        assertEquals(null, startedActivity(language))
        language.findViewById<android.view.View>(R.id.llHindi).performClick()
        language.findViewById<ImageView>(R.id.imgNext).performClick()
        assertEquals("hi", prefs.getLanguage())
        // The choice is both stored and applied to the activity's resources, whose first locale
        // becomes "hi".
        assertEquals("hi", language.resources.configuration.locales[0].language)
        assertEquals(LoginActivity::class.java.name, startedActivity(language))
    }
}
