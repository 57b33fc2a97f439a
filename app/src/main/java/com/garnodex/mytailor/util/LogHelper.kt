/*
 * Wraps Log output and stack trace printing so that they run only when BuildConfig.DEBUG is true,
 * which leaves release builds silent.
 */
package com.garnodex.mytailor.util

import android.util.Log
import com.garnodex.mytailor.BuildConfig

object LogHelper {
    fun i(TAG: String, message: String) {
        if (BuildConfig.DEBUG) {
            Log.i(TAG, message)
        }
    }

    fun e(TAG: String, message: String) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, message)
        }
    }

    fun printStackTrace(e: Exception) {
        if (BuildConfig.DEBUG) {
            e.printStackTrace()
        }
    }
}
