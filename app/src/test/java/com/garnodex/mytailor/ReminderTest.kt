/*
 * Exercises the reminder paths by calling the app's components directly under Robolectric. Pushes
 * go to MyFirebaseMessagingService, which posts a plain notification, shows a ReminderDialog when
 * a screen is in front, or starts MyReminderService when none is. That service's notification has
 * one action aimed at MyReminderActionBroadcastReceiver, which stops the service. Saving an order
 * schedules an alarm for MyNotificationPublisher, which notifies only the stored user. All tests
 * share the application's NotificationManager and preferences.
 */
package com.garnodex.mytailor

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import com.garnodex.mytailor.activity.LanguageSelectionActivity
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.broadcastreceiver.MyReminderActionBroadcastReceiver
import com.garnodex.mytailor.customviews.MyButton
import com.garnodex.mytailor.customviews.MyEditText
import com.garnodex.mytailor.dialogs.ReminderDialog
import com.garnodex.mytailor.fcm.MyFirebaseMessagingService
import com.garnodex.mytailor.fragments.AdditionalInformationFragmentArgs
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.notifications.MyNotificationPublisher
import com.garnodex.mytailor.util.DateFormatter
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    /**
     * A getter, so each use takes a fresh shadow of the application's NotificationManager and sees
     * whatever has been posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Delivers a data-only message straight to a newly created MyFirebaseMessagingService, each
     * pair becoming one data entry; nothing passes through Firebase itself.
     */
    private fun push(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("app").apply { data.forEach { addData(it.first, it.second) } }.build()
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)
    }

    @Test
    fun plainPushBecomesNotification() {
        // Without a type entry the push takes the plain path; single() below fails if none or more
        // than one notification was posted.
        push("title" to "Offer", "message" to "New fabrics arrived")
        val notification = notifications.allNotifications.single()
        assertEquals("Offer", shadowOf(notification).contentTitle)
        assertEquals("New fabrics arrived", shadowOf(notification).contentText)
    }

    @Test
    fun fourDayPushInForegroundShowsReminderDialog() {
        // setup() takes the activity to resumed, so a screen of the app is in front when the push
        // arrives.
        val activity = Robolectric.buildActivity(LanguageSelectionActivity::class.java).setup().get()
        push("type" to "Four_Day", "title" to "Reminder", "message" to "Deliver Ravi's order")
        waitUntil { activity.supportFragmentManager.fragments.any { it is ReminderDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ReminderDialog>().single()
        assertEquals("Deliver Ravi's order", dialog.requireView().findViewById<android.widget.TextView>(R.id.txtMessage).text.toString())
        dialog.requireView().findViewById<android.view.View>(R.id.btnOK).performClick()
        waitUntil { activity.supportFragmentManager.fragments.none { it is ReminderDialog } }
        // In the foreground the reminder is only the dialog: no notification is posted, before or
        // after OK.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun fourDayPushInBackgroundStartsReminderServiceWhoseOkStopsIt() {
        // No screen of the app is in front (earlier tests leave their activities started).
        BaseActivity::class.java.getDeclaredField("startedActivities").apply { isAccessible = true }.setInt(null, 0)
        push("type" to "Four_Day", "title" to "Reminder", "message" to "Deliver Ravi's order")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(MyReminderService::class.java.name, started.component!!.className)
        // The captured intent is handed to the service so it gets the push's texts;
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1.
        Robolectric.buildService(MyReminderService::class.java, started).create().startCommand(0, 1)
        val notification = notifications.getNotification(1)
        assertEquals("Deliver Ravi's order", shadowOf(notification).contentText)
        // The notification's single action is a PendingIntent, and its saved intent is what the OK
        // button would broadcast.
        val ok = shadowOf(notification.actions.single().actionIntent).savedIntent
        assertEquals(MyReminderActionBroadcastReceiver::class.java.name, ok.component!!.className)
        MyReminderActionBroadcastReceiver().onReceive(context, ok)
        assertEquals(MyReminderService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
    }

    @Test
    fun reminderServiceStartedWithoutItsTextsKeepsRunning() {
        // An empty Intent carries no title or message, yet the notification is still posted under
        // id 1, with empty text.
        val service = Robolectric.buildService(MyReminderService::class.java, Intent()).create().startCommand(0, 1)
        assertEquals("", shadowOf(notifications.getNotification(1)).contentText)
        // the system restarts the sticky service with no intent
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2)
        assertEquals("", shadowOf(notifications.getNotification(1)).contentText)
    }

    @Test
    fun savedOrderSetsAlarmForDeliveryDate() {
        val user = signedInUser()
        val main = openMain()
        val measurement = CustomerMeasurement("1500").apply { deliveryDate = "25-12-2026"; advanceAmount = "500" }
        val customer = Customer("Ravi Patel", "9876543210")
        val fragment = main.open(R.id.additionalInformationFragment, AdditionalInformationFragmentArgs("Ravi Patel", customer, measurement).toBundle())
        fragment.requireView().findViewById<MyEditText>(R.id.edtPantQty).setText("1")
        fragment.requireView().findViewById<MyEditText>(R.id.edtSpecialNotes).setText("Slim fit")
        // The alarm is not set synchronously with the click, hence the wait below.
        fragment.requireView().findViewById<MyButton>(R.id.btnSubmit).performClick()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        waitUntil { alarms.peekNextScheduledAlarm() != null }
        val alarm = alarms.nextScheduledAlarm!!
        // The trigger time must equal DateFormatter.formatDateForAlarm of the same delivery date
        // string, in milliseconds.
        assertEquals(DateFormatter.formatDateForAlarm("25-12-2026").timeInMillis, alarm.triggerAtTime)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(MyNotificationPublisher::class.java.name, intent.component!!.className)
        // The alarm carries the signed-in user's id, which the publisher later compares with the
        // stored one.
        assertEquals(user.id, intent.getStringExtra("userId"))
        assertEquals("Ravi Patel", intent.getStringExtra("customerName"))
    }

    @Test
    fun alarmNotifiesOnlyTheStoredUser() {
        // The stored user id is 5; the first alarm names user 6 and must post nothing.
        prefs.setString(com.garnodex.mytailor.util.PreferenceManager.USER_ID, "5")
        val alarm = Intent(context, MyNotificationPublisher::class.java)
            .putExtra("tailorName", "Ravi Tailors").putExtra("customerName", "Meena").putExtra("userId", "6")
        MyNotificationPublisher().onReceive(context, alarm)
        assertTrue(notifications.allNotifications.isEmpty())
        // putExtra replaces userId on the same intent, so only that extra changes; now it matches,
        // and exactly one notification is posted, its text built from customerName.
        MyNotificationPublisher().onReceive(context, alarm.putExtra("userId", "5"))
        assertEquals("Order of Meena is due for delivery today.", shadowOf(notifications.allNotifications.single()).contentText)
    }
}
