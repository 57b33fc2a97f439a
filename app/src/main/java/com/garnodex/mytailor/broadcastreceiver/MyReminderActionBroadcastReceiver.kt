package com.garnodex.mytailor.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garnodex.mytailor.MyReminderService

/**
 * The "OK" action of the reminder notification: stops the reminder service, which also removes its
 * notification.
 */
class MyReminderActionBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.stopService(Intent(context, MyReminderService::class.java))
    }
}
