/*
 * Lets a signed-in user change their password. Tapping the reset button validates three fields,
 * hides the keyboard and sends the current password, the new password and the user's id to the
 * change-password endpoint. The request runs on an IO thread and its result is delivered on the
 * main thread. There the progress indicator is cleared and a dialog reports the outcome. On
 * success, the dialog's OK button navigates back.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_reset_password.*
import retrofit2.Response

class ResetPasswordFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached only after the view exists, because the synthetic view references
        // resolve against the inflated layout.
        bindViews()
    }

    override fun bindViews() {
        btnReset.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Runs on every click, before the clicked view is matched.
        countItemClick()
        when (v) {
            btnReset -> {
                if (checkValidation()) {
                    Utils.hideKeyboard(activity)
                    callAPI()
                }
            }
        }
    }

    /**
     * Checks stop at the first failure, in this order: current password, new password,
     * confirmation, then equality. For example, with all fields filled but new "abc" and
     * confirmation "abd", only the confirmation field gets the mismatch error and focus.
     */
    fun checkValidation(): Boolean {
        when {
            Utils.isEmptyEditText(edtCurrentPassword, getString(R.string.password_empty)) -> return false
            Utils.isEmptyEditText(edtPassword, getString(R.string.password_empty)) -> return false
            Utils.isEmptyEditText(edtConfirmPassword, getString(R.string.confirm_password_empty)) -> return false
            edtPassword.text.toString() != edtConfirmPassword.text.toString() -> {
                edtConfirmPassword.error = getString(R.string.password_not_match)
                edtConfirmPassword.requestFocus()
                return false
            }
            else -> return true
        }
    }

    private fun callAPI() {
        // With no connection, nothing is sent and no progress bar is shown; only a message
        // appears.
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val parameters = HashMap<String, String>()
            parameters["current_pass"] = edtCurrentPassword.text.toString().trim()
            parameters["new_pass"] = edtPassword.text.toString().trim()
            parameters["id"] = userId
            // The subscription is kept in the inherited disposable field. Both the success and
            // error callbacks hide the progress bar before reporting, so it does not stay visible
            // after either outcome.
            disposable = APIClient.getClient().changePassword(parameters)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        hideProgressBar()
                        handleResponse(it)
                    }, {
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                    })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * An HTTP success has three outcomes. An empty body gives the blank-response message. A status
     * equal to Constant.SUCCESS_RESPONSE shows the server message with an OK button. Any other
     * status shows the server message, or a generic error when that message is null or blank.
     */
    private fun handleResponse(response: Response<CommonResponse<Any>>) {
        when {
            response == null -> AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            response.isSuccessful -> {
                if (response.body() == null) {
                    AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
                } else {
                    if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                        AlertMessage.showMessage(mContext, null, response.body()!!.message, getString(R.string.ok), null, object: AlertMessageCallback() {
                            override fun onPositiveButtonClick() {
                                super.onPositiveButtonClick()
                                // Going back is tied to the OK button, so the screen stays open
                                // until the user dismisses the dialog.
                                activity?.onBackPressed()
                            }
                        }, false)
                    } else {
                        AlertMessage.showMessage(mContext, response.body()?.message.takeIf { !it.isNullOrBlank() }
                                ?: getString(R.string.response_error_some_thing_went_wrong))
                    }
                }
            }
            else -> AlertMessage.showMessage(mContext, response.message())
        }
    }

}
