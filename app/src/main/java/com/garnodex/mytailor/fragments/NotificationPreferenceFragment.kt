/*
 * bindViews finds the switch, sets it from preferences and only then attaches the listener, so the
 * first state sends no request. Each toggle sends user_id and the new status. The stored value
 * changes only in the success branch of handleResponse. Every other outcome (offline, network
 * error, HTTP error, empty body, failed status) calls showStoredStatus to put the switch back to
 * the stored value and shows an alert. The stored flag therefore decides the state, and the switch
 * follows it.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import com.google.android.material.switchmaterial.SwitchMaterial
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Shows the stored push-notification flag ("1" on, "0" off) as a switch. A change is sent with
 * set_push_notification and stored only when the server accepts it; otherwise the switch goes
 * back.
 */
class NotificationPreferenceFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in bindViews; reading it before onViewCreated throws.
     */
    lateinit var switchNotification: SwitchMaterial

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_preference, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        switchNotification = requireView().findViewById(R.id.switchNotification)
        showStoredStatus()
        switchNotification.setOnCheckedChangeListener(this)
    }

    // A user stored without a flag (e.g. just registered) has notifications on.
    private fun showStoredStatus() {
        // The listener is removed while isChecked is set. Otherwise putting the switch back would
        // call onCheckedChanged and send the old status to the server as a new change.
        switchNotification.setOnCheckedChangeListener(null)
        switchNotification.isChecked = preferenceManager.getString(PreferenceManager.NOTIFICATION_STATUS, "1") == "1"
        switchNotification.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // For example, turning the switch off sends notification_status 0.
        val status = if (isChecked) "1" else "0"
        if (!Utils.isConnectedToIntenet(mContext)) {
            showStoredStatus()
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
            return
        }
        // The switch already shows the new state while the request runs, and it goes back only if
        // the request fails.
        showProgressBar()
        val map = HashMap<String, String>()
        map["user_id"] = userId
        map["notification_status"] = status
        // A second toggle replaces the reference to any earlier subscription.
        disposable = APIClient.getClient().setPushNotification(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideProgressBar()
                handleResponse(it, status)
            }, {
                hideProgressBar()
                // After a network error the stored value stays as it was, and the switch is set
                // back to it.
                showStoredStatus()
                AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
            })
    }

    private fun handleResponse(response: Response<CommonResponse<Any>>, status: String) {
        // Both an HTTP success and the app-level success status are needed before the new value is
        // stored.
        if (response.isSuccessful && response.body()?.status == Constant.SUCCESS_RESPONSE) {
            preferenceManager.setString(PreferenceManager.NOTIFICATION_STATUS, status)
            return
        }
        showStoredStatus()
        // The alert text is chosen in order: the HTTP reason phrase, then the blank-body text,
        // then the server's message, or the generic error when that message is null or blank.
        AlertMessage.showMessage(mContext, when {
            !response.isSuccessful -> response.message()
            response.body() == null -> getString(R.string.response_error_blank)
            else -> response.body()?.message.takeUnless { it.isNullOrBlank() } ?: getString(R.string.response_error_some_thing_went_wrong)
        })
    }
}
