package com.garnodex.mytailor

import com.garnodex.mytailor.fragments.DashboardFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    @Test
    fun mainOpensDashboard() {
        signedInUser()
        assertTrue(openMain().getCurrentFragment() is DashboardFragment)
    }
}
