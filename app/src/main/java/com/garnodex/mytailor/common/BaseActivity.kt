/*
 * Subclasses must call super in each lifecycle method to keep the shared state right. onCreate
 * loads preferences and the user id before subclass code reads them. onStart and onStop move one
 * static counter shared by every instance, and onResume and onPause listen for reminders only
 * while the activity is in front. A reminder broadcast either refreshes the dialog already shown
 * or builds and shows a new one, and that dialog clears the field when its OK button is tapped.
 */
package com.garnodex.mytailor.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garnodex.mytailor.R
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.dialogs.ReminderDialog
import com.garnodex.mytailor.interfaces.ReminderDialogClickCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.PreferenceManager
import io.reactivex.disposables.Disposable

/**
 * Base for activities that share preferences, the stored user id, the toolbar include, the
 * progress overlay and one disposable cleared in onDestroy. It also counts started activities, so
 * isAppInForeground tells whether any screen of the app is visible, and the screen in front shows
 * the reminders that arrive meanwhile.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Read from the instance, so it holds the runtime subclass name and not BaseActivity; tag
     * returns the same string.
     */
    val TAG = this.javaClass.simpleName
    val tag get() = TAG

    /**
     * Both lateinit values are set in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferenceManager: PreferenceManager
    lateinit var userId: String

    @JvmField
    var disposable: Disposable? = null
    val mContext: Context = this

    /**
     * Non-null while a reminder dialog is in use, and reset to null by its OK callback, so the
     * next broadcast builds a new dialog.
     */
    private var reminderDialog: ReminderDialog? = null

    private val reminderReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val title = intent.getStringExtra("title")
            val message = intent.getStringExtra("message")
            // A second reminder while the dialog is attached replaces its title and message
            // instead of stacking another dialog.
            if (reminderDialog?.isAdded == true) {
                reminderDialog?.refreshValue(title, message)
                return
            }
            reminderDialog = ReminderDialog.newInstance(title, message)
            reminderDialog?.callback = object : ReminderDialogClickCallback {
                override fun onRemindersOKButtonClick() {
                    reminderDialog = null
                }
            }
            // Shown with a null tag: the dialog is reached only through this field.
            reminderDialog?.show(supportFragmentManager, null)
        }
    }

    abstract fun bindViews()

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any subclass reads preferenceManager or userId, so subclasses call
        // super.onCreate first.
        preferenceManager = PreferenceManager(mContext)
        userId = preferenceManager.getString(PreferenceManager.USER_ID)
    }

    override fun onStart() {
        super.onStart()
        // During a switch between screens the next activity starts before the previous one stops,
        // so the count goes 1, 2, 1 and does not drop to 0 in between.
        startedActivities++
    }

    override fun onResume() {
        super.onResume()
        // Registered from onResume to onPause, so only the activity in front reacts to a reminder.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(reminderReceiver, IntentFilter(Constant.INTENT_FILTER_REMINDER_NOTIFICATION_RECEIVED))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reminderReceiver)
    }

    override fun onStop() {
        super.onStop()
        startedActivities--
    }

    fun setUpToolbar(title: String) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The platform title is hidden so that only txtToolbarTitle shows text. The up arrow is
        // handled in onOptionsItemSelected.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(title)
    }

    fun setToolbarTitle(title: String) {
        // Throws if the layout has no txtToolbarTitle, because the result is used without a null
        // check.
        findViewById<MyTextView>(R.id.txtToolbarTitle).text = title
    }

    fun setTransparentToolbar() {
        findViewById<LinearLayout>(R.id.mToolbarContainer).setBackgroundResource(android.R.color.transparent)
    }

    fun showToolbarDivider() {
        findViewById<View>(R.id.toolbarDivider).visibility = View.VISIBLE
    }

    fun showProgressBar() {
        // The ?. call makes both progress methods do nothing in layouts without a progressBar
        // view.
        findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the stored subscription so that its callbacks do not reach a destroyed activity.
        disposable?.dispose()
    }

    companion object {
        /**
         * Static for the whole process: it goes up in onStart and down in onStop of every
         * BaseActivity.
         */
        private var startedActivities = 0

        /**
         * For example, with one screen started and another stopped the count is 1, so this is
         * true; after the last onStop it is 0 and false.
         */
        fun isAppInForeground() = startedActivities > 0
    }
}
