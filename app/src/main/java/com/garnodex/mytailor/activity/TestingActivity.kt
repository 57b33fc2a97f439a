/*
 * Posts a test notification each time its button is tapped. sendNotification builds a
 * high-priority notification that opens SplashActivity in a fresh task, makes sure the channel
 * exists, and then posts it under a random id. The channel must exist before the notification is
 * posted on Android O and later, which is why createNotificationChannel runs just before notify.
 */
package com.garnodex.mytailor.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.widget.Button

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseActivity

class TestingActivity : BaseActivity() {

    /**
     * The builder and createNotificationChannel must use this same id; on API 26 and later, a
     * notification whose channel does not exist is not shown.
     */
    val CHANNEL_ID="com.tailor.mytailor.Notification"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_testing)
        bindViews()
    }

    override fun bindViews() {
        setUpToolbar("Testing")
        findViewById<Button>(R.id.btnInitializeBilling).setOnClickListener(){
            sendNotification("HeyTitle","This is test message")
        }
    }

    private fun sendNotification(title:String,message:String){
        // The random value in 2..350 serves as both the notification id and the PendingIntent
        // request code. Repeated taps therefore usually post separate notifications, but an id can
        // repeat and replace an earlier one.
        val notifyId=(2..350).random()
        val pendingIntent= PendingIntent.getActivity(this,
            notifyId,
            Intent(this, SplashActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK discards the existing task, so a tap starts
                // again at SplashActivity.
                flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }, 0)

        val builder=NotificationCompat.Builder(this,
            CHANNEL_ID
        )
            .setSmallIcon(R.drawable.ic_sewing)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentTitle(title)
            .setContentText(message)
            .setColor(ContextCompat.getColor(this,
                R.color.colorAccent))
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setPriority(NotificationCompat.PRIORITY_HIGH)


        createNotificationChannel()
        with(NotificationManagerCompat.from(this)) {
            notify(notifyId, builder.build())
        }
    }

    /**
     * Channels exist only from API 26, and creating an existing channel again has no effect. On
     * those versions the channel's default importance applies instead of the builder's
     * PRIORITY_HIGH, which only affects older versions.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.push_notification)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            val notificationManager=getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }
}
