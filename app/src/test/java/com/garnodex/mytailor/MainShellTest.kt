package com.garnodex.mytailor

import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    @Before
    fun setUp() {
        Backend.start()
        prefs.setString(PreferenceManager.USER_ID, "1")
    }

    @Test
    fun mainOpensDashboard() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.getCurrentFragment() != null }
        assertEquals("DashboardFragment", main.getCurrentFragment()!!.javaClass.simpleName)
    }
}
