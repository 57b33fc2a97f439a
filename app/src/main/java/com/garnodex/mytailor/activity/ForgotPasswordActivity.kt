/*
 * Screen that collects an email address and asks the server to start a password reset. A tap on
 * submit runs checkValidation, and only a non-empty, well-formed address leads to callAPI. callAPI
 * checks connectivity, shows the progress bar and sends the email off the main thread with RxJava.
 * The Retrofit Response returns on the main thread to handleResponse, which reports each outcome
 * in an alert; the screen closes only after the user taps OK on a success. The subscription is
 * stored in the inherited disposable field.
 */
package com.garnodex.mytailor.activity

import android.os.Bundle
import android.util.Patterns
import android.view.View

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_forgot_password.*

import retrofit2.Response

class ForgotPasswordActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        window.setBackgroundDrawableResource(R.drawable.bg_screen2)
        bindViews()
    }

    override fun bindViews() {
        setUpToolbar("")
        setTransparentToolbar()
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == btnSubmit && checkValidation()) {
            Utils.hideKeyboard(this)
            callAPI()
        }
    }

    /**
     * Returns true only when the trimmed text matches Patterns.EMAIL_ADDRESS; for example "abc",
     * which has no @, fails the pattern, so the field gets an inline error and focus.
     */
    fun checkValidation(): Boolean {
        var flag = false
        if (Utils.isEmptyEditText(edtEmail, getString(R.string.email_empty))) return false
        if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.text.toString().trim())
                .matches()
        ) {
            edtEmail.error = getString(R.string.email_invalid)
            edtEmail.requestFocus()
        } else {
            flag = true
        }
        return flag
    }

    private fun callAPI() {
        // When offline the request is never made and no progress bar appears.
        if (!Utils.isConnectedToIntenet(mContext)) {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.internet_not_connected)
            )
            return
        }
        showProgressBar()
        val map: HashMap<String, String> = HashMap()
        map["email"] = edtEmail.text.toString().trim()

        // Work runs on the io scheduler and results arrive on the main thread, so both callbacks
        // may touch views; each hides the progress bar before reporting.
        disposable = APIClient.getClient()
                .forgotPassword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressBar()
                    handleResponse(response)
                }, { e ->
                    hideProgressBar()
                    AlertMessage.showMessage(
                        mContext,
                        Utils.getErrorMessage(e)
                    )
                })
    }

    /**
     * A null response or a null body shows the blank-response message. A non-2xx reply shows the
     * HTTP status message. A 2xx body whose status differs from SUCCESS_RESPONSE shows the
     * server's message, or a generic one when that message is blank.
     */
    private fun handleResponse(response: Response<CommonResponse<Any>>?) {
        if (response == null) {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.response_error_blank)
            )
            return
        }
        if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(
                    mContext,
                    getString(R.string.response_error_blank)
                )
                return
            }
            if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                // finish() runs only from the OK callback, so the user reads the server's
                // confirmation before the screen closes.
                AlertMessage.showMessage(
                    mContext,
                    null,
                    response.body()!!.message,
                    getString(R.string.ok),
                    null,
                    object : AlertMessageCallback() {
                        override fun onPositiveButtonClick() {
                            super.onPositiveButtonClick()
                            finish()
                        }
                    },
                    false
                )
            } else {
                var message = response.body()?.message
                if (message.isNullOrBlank()) message =
                    getString(R.string.response_error_some_thing_went_wrong)
                AlertMessage.showMessage(
                    mContext,
                    message
                )
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
            return
        }
    }
}
