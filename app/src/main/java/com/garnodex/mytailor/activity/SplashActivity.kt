/*
 * Shows the splash layout for 2000 ms, then picks the next screen. With no stored user id it goes
 * to language selection if the intro is done, or to the introduction if not. With a user id it
 * goes to the main screen. Any running reminder service is stopped first.
 */
package com.garnodex.mytailor.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.garnodex.mytailor.MyReminderService
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        bindViews()
    }

    override fun bindViews() {
        stopService(Intent(mContext, MyReminderService::class.java))  // stop reminder service if exist
        LogHelper.e(TAG, "fcm token==${preferenceManager.getString(PreferenceManager.FCM_TOKEN)}")
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // A blank userId counts as not logged in.
                if (userId.isBlank())
                    if (preferenceManager.getBoolean(PreferenceManager.IS_INTRO_DONE))
                        startActivity(Intent(mContext, LanguageSelectionActivity::class.java))
                    else
                        startActivity(Intent(mContext, IntroductionActivity::class.java))
                else
                    startActivity(Intent(mContext, MainActivity::class.java))

                // Finishing the splash keeps it out of the back stack, so back never lands on it.
                finish()
            }
        }, 2000)
    }

}
