/*
 * Receives Firebase Cloud Messaging events: it stores each new registration token and turns each
 * incoming message into either a reminder hand-off or a system notification. onMessageReceived
 * first settles a title and body from the notification payload, falling back to data-payload keys.
 * Messages whose data "type" is "Four_Day" go to an in-app local broadcast when the app is in the
 * foreground, or to MyReminderService started as a foreground service otherwise. Every other
 * message is shown through sendNotification, which builds a notification that opens SplashActivity
 * and makes sure its channel exists before posting it.
 */
package com.garnodex.mytailor.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.garnodex.mytailor.MyReminderService
import com.garnodex.mytailor.R
import com.garnodex.mytailor.activity.SplashActivity
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService: FirebaseMessagingService() {

    val TAG = javaClass.simpleName
    /**
     * Shared by the notification builder and the channel created in createNotificationChannel; on
     * API 26 and later the two must match or the notification is posted to a channel that does not
     * exist.
     */
    val CHANNEL_ID = "com.tailor.mytailor.Notification"

    /**
     * Saves the latest registration token under PreferenceManager.FCM_TOKEN, replacing any earlier
     * value.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PreferenceManager(this).setString(PreferenceManager.FCM_TOKEN, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        var messageTitle: String? = null
        var messageBody: String? = null
        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            LogHelper.i(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
            LogHelper.i(TAG, "Message Notification Title: " + remoteMessage.notification!!.title)
            messageTitle = remoteMessage.notification!!.title
            messageBody = remoteMessage.notification!!.body
        }

        LogHelper.i(TAG, "Message data payload: " + remoteMessage.data)

        // Fall back to the data payload when the notification payload has no title or body
        if (messageTitle.isNullOrBlank()) {
            // Each fallback applies only when the earlier source is null or blank. For example, a
            // message with no notification payload and data {title=A, body=B} ends with title "A"
            // and body "B", because "message" is tried before "body".
            messageTitle = remoteMessage.data.get("title")
        }
        if (messageBody.isNullOrBlank()) {
            messageBody = remoteMessage.data.get("message")
        }
        if (messageBody.isNullOrBlank()) {
            messageBody = remoteMessage.data.get("body")
        }

        // Kotlin's nullable String.equals returns false when "type" is absent, so such messages go
        // to sendNotification.
        if(remoteMessage.data["type"].equals("Four_Day")) {

            if(BaseActivity.isAppInForeground()) {
                // The title and message are passed as "title" and "message" extras in both
                // branches, so the receiver and MyReminderService read the same keys.
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                    Intent(Constant.INTENT_FILTER_REMINDER_NOTIFICATION_RECEIVED)
                        .putExtra("title", messageTitle).putExtra("message", messageBody)
                )

            }else {
                ContextCompat.startForegroundService(
                    this,
                    Intent(this, MyReminderService::class.java)
                        .putExtra("title", messageTitle).putExtra("message", messageBody)
                )
            }

        }else {
            // Null title or body becomes an empty string, because the builder here takes non-null
            // Strings.
            sendNotification(messageTitle?:"", messageBody?:"")
        }

    }


    private fun sendNotification(messageTitle: String, messageBody: String) {
        // The random value from 2 to 350 inclusive is both the PendingIntent request code and the
        // notification id. Different draws show separate notifications, and equal draws reuse one
        // slot.
        val requestId = (2..350).random()

        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK makes
        // SplashActivity the only activity in the new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, requestId, intent, 0)

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_sewing)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_launcher
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(
                RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // The channel is created right before notify so that it exists the first time a
        // notification is posted; calling it again with the same id and values has no effect.
        createNotificationChannel()

        NotificationManagerCompat.from(this).notify(requestId, notificationBuilder.build())
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.push_notification)
            // On API 26 and later, the channel's importance, not setPriority, decides how the
            // notification is presented.
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager: NotificationManager =
                  getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

        }
    }

}
