/*
 * Turns a broadcast carrying a tailor name, a customer name and a user id into a local system
 * notification that opens the splash screen when tapped. onReceive checks the extras against the
 * stored user id and switches resources to the saved language. sendNotification then builds the
 * notification, makes sure the channel exists, and posts it under a random id.
 */
package com.garnodex.mytailor.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.garnodex.mytailor.R
import com.garnodex.mytailor.activity.SplashActivity
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils

class MyNotificationPublisher : BroadcastReceiver() {

    val TAG = MyNotificationPublisher::class.java.simpleName
    /**
     * The builder and createNotificationChannel must both use this id; on Android 8 and later, a
     * notification posted to a channel that does not exist is not shown.
     */
    val CHANNEL_ID = "com.tailor.mytailor.Notification"

    override fun onReceive(context: Context, intent: Intent) {
        LogHelper.e(TAG, "MyNotificationPublisher")

        // Both names must be present; a broadcast missing either one is dropped without any log
        // entry.
        val tailorName = intent.getStringExtra("tailorName")
        val customerName = intent.getStringExtra("customerName")
        if (tailorName != null && customerName != null) {
            val preference = PreferenceManager(context)
            // Only notify the user the reminder was scheduled for
            if (preference.getString(PreferenceManager.USER_ID) == intent.getStringExtra("userId")) {
                // The locale is changed before the strings are read, so the title and message come
                // out in the user's saved language rather than the device's.
                Utils.changeLocale(context.resources, preference.getLanguage())
                val title = context.getString(R.string.local_notification_title_wph, tailorName)
                val message = context.getString(R.string.local_notification_message_wph, customerName)
                sendNotification(context, title, message)
            } else
                LogHelper.e(TAG, "user id mismatch. So we are not going to send notification")
        }
    }

    private fun sendNotification(mContext: Context, title: String, message: String) {
        // One random number from 1 to 150 serves as both the PendingIntent request code and the
        // notification id. A new reminder usually sits beside earlier ones, but if two reminders
        // draw the same number, the second replaces the first.
        val random = (1..150).random()
        val notifyIntent = Intent(mContext, SplashActivity::class.java)
        // A receiver's context has no task, so NEW_TASK is required; CLEAR_TASK also discards any
        // activities already open, so the splash screen starts fresh.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        val contentIntent = PendingIntent.getActivity(
            mContext,
            random,
            notifyIntent,
            0
        )

        val builder = NotificationCompat.Builder(mContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_scissors)
            .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, R.mipmap.ic_launcher))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentTitle(title)
            .setContentText(message)
            .setColor(ContextCompat.getColor(mContext, R.color.colorAccent))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // Creating a channel that already exists has no effect, so this call before every notify
        // only makes sure the channel is there.
        createNotificationChannel(mContext)
        val notificationManager = NotificationManagerCompat.from(mContext)
        notificationManager.notify(random, builder.build())
    }

    private fun createNotificationChannel(mContext: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later this channel importance decides how intrusive the alert is; the
            // builder's PRIORITY_HIGH applies only on older versions.
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val name = mContext.getString(R.string.push_notification)
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            val notificationManager =
                mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
