/*
 * Runs a foreground service that shows one reminder notification and plays a sound resource.
 * onCreate moves the service into the foreground with an empty notification under id 1 and starts
 * the sound. Each onStartCommand then replaces that id-1 notification with the title and message
 * extras from the start intent, and restarts the sound only when nothing is playing. The
 * mediaPlayer field is shared by playSound, its completion listener and onDestroy; the last two
 * release it and reset it to null.
 */
package com.garnodex.mytailor

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.garnodex.mytailor.activity.SplashActivity
import com.garnodex.mytailor.broadcastreceiver.MyReminderActionBroadcastReceiver
import com.garnodex.mytailor.util.LogHelper

class MyReminderService : Service() {
    val TAG = MyReminderService::class.java.simpleName
    /**
     * The same id is used by the builder in getNotification and by the channel registered in
     * createNotificationChannel, so on API 26+ the notification lands on that silent,
     * high-importance channel.
     */
    val CHANNEL_ID = "com.tailor.mytailor.ReminderNotification1"
    /**
     * Null whenever no player is loaded; onStartCommand relies on this to decide whether to play
     * again.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * Start-only service: binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The service goes foreground before anything else; the empty title and message are
        // replaced later by onStartCommand through the same id 1.
        startForeground(1, getNotification("", ""))
        playSound()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogHelper.i(TAG, "service already running, simply return")
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // Posting under id 1 again replaces the foreground notification instead of adding a second
        // one; missing extras become empty strings.
        notificationManagerCompat.notify(
            1,
            getNotification(
                intent?.getStringExtra("title").orEmpty(),
                intent?.getStringExtra("message").orEmpty()
            )
        )
        // A player that is still playing is left alone, so a start command that arrives right
        // after onCreate does not overlap the sound.
        mediaPlayer?.let {
            if (!it.isPlaying) playSound()
        } ?: kotlin.run {
            playSound()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun playSound() {
        try {
            // MediaPlayer.create prepares the raw resource synchronously and can return null,
            // which the safe calls below tolerate; a thrown exception is only logged.
            mediaPlayer = MediaPlayer.create(this, R.raw.reminder)
            mediaPlayer?.start()
            // When playback ends the player is released and the field nulled, so the next
            // onStartCommand will play again.
            mediaPlayer?.setOnCompletionListener {
                mediaPlayer?.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }

    private fun getNotification(title: String, message: String): Notification {
        val contentIntent = Intent(this, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the app's existing task, so the splash screen starts on a
        // fresh stack.
        contentIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, 1, contentIntent, 0)

        val broadcastIntent = Intent(this, MyReminderActionBroadcastReceiver::class.java)
        val action2PendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, 0)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_scissors)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_launcher
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentTitle(title)
            .setContentText(message)
            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .addAction(R.drawable.ic_app_logo, getString(R.string.ok), action2PendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(null)
        // The channel is created before the notification is returned, so it exists by the time the
        // notification is posted.
        createNotificationChannel()

        return builder.build()
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Reminder notification"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                CHANNEL_ID, name, importance
            )
            // The channel has no sound; the audible cue comes only from the MediaPlayer in
            // playSound.
            channel.setSound(null /*uri*/, null)

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Frees the player even when the service stops before playback finishes.
     */
    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }
}
