/*
 * Gives dialogs the shared helpers of the activities. onAttach stores the context before onCreate
 * builds the PreferenceManager from it, so subclasses call super in both and do not read
 * preferenceManager before onCreate. The progress helpers look up progressBar in the dialog's own
 * view. They do nothing when no view exists yet or the id is absent.
 */
package com.garnodex.mytailor.common

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.garnodex.mytailor.R
import com.garnodex.mytailor.util.PreferenceManager
import io.reactivex.disposables.Disposable

/**
 * Base for the app's dialogs: preferences, the context from onAttach, the progress overlay of
 * their layout and one disposable cleared in onDestroy.
 */
abstract class BaseDialog : DialogFragment() {

    val TAG = this.javaClass.simpleName

    lateinit var preferenceManager: PreferenceManager
    lateinit var mContext: Context

    /**
     * Only the value held here when onDestroy runs gets disposed.
     */
    var disposable: Disposable? = null

    abstract fun bindViews()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager = PreferenceManager(mContext)
    }

    fun showProgressBar() {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
