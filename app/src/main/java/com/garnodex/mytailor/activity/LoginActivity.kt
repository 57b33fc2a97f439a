/*
 * Runs the login screen, which offers password login and Google sign-in and sends users who are
 * already logged in straight to the main screen. Both login paths first ask Utils.validateFCMToken
 * for a device token, passing a request code. The token check reports back through
 * onFCMTokenFound, which picks the matching API call. Each API response is checked in layers, and
 * on success the user is stored in preferences before the activity stack is replaced with
 * MainActivity. For Google sign-in, the account's name and email are held in fields, so the later
 * social-login call and the hand-off to registration can use them.
 */
package com.garnodex.mytailor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Patterns
import android.view.View

import androidx.core.content.ContextCompat

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.interfaces.FCMTokenValidator
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Response

class LoginActivity : BaseActivity(), View.OnClickListener, FCMTokenValidator {

    //Google Signin
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Used only with startActivityForResult. It shares the value 1 with RC_REGULAR_LOGIN without
     * clashing, because that code travels only through the FCM token callback.
     */
    private val RC_SIGN_IN: Int = 1
    /**
     * Stays empty until updateUI copies it from a Google account. If the account has no email, an
     * empty string is sent to socialLogin.
     */
    var email: String = ""
    var name: String = ""

    /**
     * These codes are passed to validateFCMToken and returned in onFCMTokenFound, which uses them
     * to choose between callAPI and callAPISocialLogin.
     */
    val RC_REGULAR_LOGIN: Int = 1
    val RC_SOCIAL_LOGIN: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        window.setBackgroundDrawableResource(R.drawable.bg_screen2)
        bindViews()
    }

    override fun bindViews() {
        // The string resource must contain a "?". Index 1 is read below, so a string without one
        // would throw. For a string like "New user? Sign up", part 0 is "New user" and part 1 is "
        // Sign up", and only part 1 is coloured.
        val signUpText = getString(R.string.new_user_sign_up).split("?")

        val spannable: Spannable = SpannableString(signUpText[1])
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorAccent
                )
            ), 0, spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        txtSignUp.text = signUpText[0]
        txtSignUp.append("? ")
        txtSignUp.append(spannable)

        txtForgetPassword.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        btnLoginWithGoogle.setOnClickListener(this)
        txtSignUp.setOnClickListener(this)


        // A non-blank stored user id means an earlier login succeeded, so the screen is skipped.
        // Google sign-in is configured only when the screen actually stays open.
        if (userId?.isNotBlank() == true) {
            gotoNextScreen()
        } else {
            setupGoogleLogin()
        }
    }

    private fun gotoNextScreen() {
        startActivity(Intent(mContext, MainActivity::class.java))
        // finishAffinity closes this activity and the ones below it in the task, so pressing back
        // from MainActivity does not return to login.
        finishAffinity()

    }

    override fun onClick(v: View?) {
        if (v == txtForgetPassword) {
            startActivity(Intent(mContext, ForgotPasswordActivity::class.java))

        } else if (v == txtSignUp) {
            startActivity(Intent(mContext, RegisterActivity::class.java))
        } else if (v == btnLoginWithGoogle) {
            signIn()
        } else if (v == btnLogin) {
            // The FCM token is checked only after the form is valid. The login request itself
            // starts later, from onFCMTokenFound.
            if (checkValidation()) {

                Utils.hideKeyboard(this)
                Utils.validateFCMToken(
                    mContext,
                    progressBar,
                    this, RC_REGULAR_LOGIN
                )
            }
        }

    }

    /**
     * The checks stop at the first failure, so only one field error is shown at a time. The
     * identifier must match either the email pattern or the phone pattern.
     */
    fun checkValidation(): Boolean {
        if (Utils.isEmptyEditText(
                edtEmailOrNumber,
                getString(R.string.email_or_number_empty)
            )
        ) {
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmailOrNumber.text.toString().trim())
                .matches() && !Patterns.PHONE.matcher(edtEmailOrNumber.text.toString().trim())
                .matches()
        ) {
            edtEmailOrNumber.error = getString(R.string.email_or_number_invalid)
            edtEmailOrNumber.requestFocus()
            return false
        } else if (Utils.isEmptyEditText(
                edtPassword,
                getString(R.string.password_empty)
            )
        ) {
            return false
        }
        return true
    }

    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val params: HashMap<String, String> = HashMap()
            // Both the identifier and the password are trimmed before sending, so leading or
            // trailing spaces in a password are dropped.
            params["username"] = edtEmailOrNumber.text.toString().trim()
            params["password"] = edtPassword.text.toString().trim()
            params["device_token"] =
                preferenceManager.getString(PreferenceManager.FCM_TOKEN)
            params["device_type"] = Constant.DEVICE_TYPE
            params["language"] = preferenceManager.getLanguage()

            // The request runs on the IO scheduler and its result is handled on the main thread.
            // Both the success and error branches hide the progress bar before showing anything.
            disposable = APIClient.getClient().login(params).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({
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
     * Failures are checked in order: no response, an HTTP error (shows the transport message), an
     * empty body, then a body whose status is not the success constant. That last case shows the
     * server's message, or a generic one if the message is blank.
     */
    private fun handleResponse(response: Response<CommonResponse<User>>?) {

        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                saveLoginDetail(
                    response.body()!!.data
                )
            } else {
                AlertMessage.showMessage(
                    mContext,
                    response.body()?.message?.takeIf {
                        it.isNotBlank()
                    } ?: getString(R.string.response_error_some_thing_went_wrong)
                )
            }
        } else {

            AlertMessage.showMessage(mContext, response.message())
        }
    }

    /**
     * Stores the whole user plus the id and notification status as separate strings. The id is
     * what bindViews checks on the next launch to skip this screen.
     */
    private fun saveLoginDetail(user: User) {
        preferenceManager.setUser(user)
        preferenceManager.setString(PreferenceManager.USER_ID, user.id)
        preferenceManager.setString(
            PreferenceManager.NOTIFICATION_STATUS,
            user.notificationStatus
        )
        gotoNextScreen()
    }

    /////////////GOOGLE LOGIN//////////////////////

    private fun signIn() {
        // Relies on setupGoogleLogin having run. That happens in bindViews whenever the screen is
        // not skipped.
        val signInIntent: Intent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener
            if (resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            // Signed in successfully, show authenticated UI.
            updateUI(account)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)

            // The message is shown only when the exception has one.
            e.message?.let { AlertMessage.showMessage(mContext, it) }
            e.printStackTrace()
        }

    }

    /**
     * Copies name and email only when present, so earlier values are kept if a field is missing.
     */
    private fun updateUI(account: GoogleSignInAccount?) {
        account?.displayName?.let {
            name = account.displayName.toString()
        }
        account?.email?.let {
            email = account.email.toString()
        }
        LogHelper.i(TAG, "photo ${account?.photoUrl}")
        // Signs out of the Google client right away, so it keeps no signed-in account. Later steps
        // rely only on the copied name and email. The completion listener is empty.
        mGoogleSignInClient!!.signOut().addOnCompleteListener(this, OnCompleteListener {
        })


        // On success this leads to onFCMTokenFound with RC_SOCIAL_LOGIN, and from there to the
        // social-login request.
        Utils.validateFCMToken(
            mContext,
            progressBar, this,
            RC_SOCIAL_LOGIN
        )

    }

    fun setupGoogleLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * Identifies the user only by the Google email, together with the device token, device type
     * and language.
     */
    private fun callAPISocialLogin() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val params: HashMap<String, String> = HashMap()
            params["email"] = email
            params["device_token"] =
                preferenceManager.getString(PreferenceManager.FCM_TOKEN)
            params["device_type"] = Constant.DEVICE_TYPE
            params["language"] = preferenceManager.getLanguage()
            disposable = APIClient.getClient().socialLogin(params).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({
                    hideProgressBar()
                    handleResponseSocialLogin(it)
                }, {
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    private fun handleResponseSocialLogin(response: Response<CommonResponse<User>>?) {


        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                saveLoginDetail(
                    response.body()!!.data
                )
            } else {
                // Unknown account: continue with registration, pre-filled from Google
                val intent = Intent(mContext, RegisterActivity::class.java)
                intent.putExtra("email", email)
                intent.putExtra("name", name)
                startActivity(intent)
            }
        } else {

            AlertMessage.showMessage(mContext, response.message())
        }


    }


    /**
     * Request codes other than the two login codes are ignored.
     */
    override fun onFCMTokenFound(requestCode: Int) {
        when (requestCode) {
            RC_REGULAR_LOGIN -> {
                callAPI()
            }
            RC_SOCIAL_LOGIN -> {
                callAPISocialLogin()
            }
        }
    }


    /**
     * A token failure only shows the reason, and no login request is sent.
     */
    override fun onFCMTokenFailed(reason: String) {
        AlertMessage.showMessage(mContext, reason)
    }

}
