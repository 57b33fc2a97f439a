package com.garnodex.mytailor.common

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.garnodex.mytailor.R
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.util.PreferenceManager
import io.reactivex.disposables.Disposable

/**
 * Base for activities that share preferences, the stored user id, the toolbar include, the
 * progress overlay and one disposable cleared in onDestroy. It also counts started activities, so
 * isAppInForeground tells whether any screen of the app is visible.
 */
abstract class BaseActivity : AppCompatActivity() {

    val TAG = this.javaClass.simpleName
    val tag get() = TAG

    lateinit var preferenceManager: PreferenceManager
    lateinit var userId: String

    @JvmField
    var disposable: Disposable? = null
    @JvmField
    val mContext: Context = this

    abstract fun bindViews()

    fun getMContext() = mContext

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager = PreferenceManager(mContext)
        userId = preferenceManager.getString(PreferenceManager.USER_ID)
    }

    override fun onStart() {
        super.onStart()
        startedActivities++
    }

    override fun onStop() {
        super.onStop()
        startedActivities--
    }

    fun setUpToolbar(title: String) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(title)
    }

    fun setToolbarTitle(title: String) {
        findViewById<MyTextView>(R.id.txtToolbarTitle).text = title
    }

    fun setTransparentToolbar() {
        findViewById<LinearLayout>(R.id.mToolbarContainer).setBackgroundResource(android.R.color.transparent)
    }

    fun showToolbarDivider() {
        findViewById<View>(R.id.toolbarDivider).visibility = View.VISIBLE
    }

    fun showProgressBar() {
        findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    companion object {
        private var startedActivities = 0

        fun isAppInForeground() = startedActivities > 0
    }
}
