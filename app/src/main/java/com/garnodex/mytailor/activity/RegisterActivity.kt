/*
 * Handles tailor sign-up: it checks the form, makes sure a push token is ready, sends the details
 * to the register endpoint and, on success, stores the returned user and opens the main screen.
 * Control runs onClick → checkValidation → Utils.validateFCMToken → onFCMTokenFound → callAPI →
 * handleResponse → saveLoginDetail → gotoNextScreen. The name and email fields can be prefilled
 * from the launching intent. Activity results and permission results are passed on to the image
 * picker whenever one has been created.
 */
package com.garnodex.mytailor.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import androidx.core.content.ContextCompat
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.imagepicker.ImagePicker
import com.garnodex.mytailor.interfaces.FCMTokenValidator
import com.garnodex.mytailor.interfaces.ImagePickerCallback
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register.*
import okhttp3.RequestBody
import retrofit2.Response
import java.io.File
import java.util.HashMap

class RegisterActivity : BaseActivity(), View.OnClickListener, FCMTokenValidator {

    /**
     * Kept as a field so onActivityResult and onRequestPermissionsResult can forward to it; stays
     * null until a pick is started.
     */
    var imagePicker: ImagePicker? = null
    /**
     * Set only by the picker's success callback.
     */
    var userPhotoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        window.setBackgroundDrawableResource(R.drawable.bg_screen2)
        bindViews()
    }

    override fun bindViews() {
        val hyperText = getString(R.string.already_have_an_account)
        // The string must contain a "?", or arrText[1] throws; for "Already have an account?Sign
        // In" the parts are "Already have an account" and "Sign In", and only the second part is
        // coloured.
        val arrText = hyperText.split("?")
        val spannable = SpannableString(arrText[1])
        spannable.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                mContext,
                                R.color.colorAccent
                        )
                ), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        txtSignUp.text = arrText[0]
        // Puts back the "?" that split removed, plus a space, before the coloured part is
        // appended.
        txtSignUp.append("? ")
        txtSignUp.append(spannable)
        txtSignUp.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        // Prefills from intent extras; a missing extra leaves the field blank.
        edtTailorName.setText(intent.getStringExtra("name"))
        edtEmail.setText(intent.getStringExtra("email"))
    }

    override fun onClick(v: View?) {
        when {
            // Returns to the previous screen.
            v === txtSignUp -> finish()

            // Sign up button
            v === btnSignUp -> {
                if (checkValidation()) {
                    Utils.hideKeyboard(this)
                    // The request is not sent here: the token check answers through
                    // onFCMTokenFound or onFCMTokenFailed, and only onFCMTokenFound calls callAPI.
                    Utils.validateFCMToken(mContext, progressBar, this)
                }
            }
        }
    }


    private fun startProfilePickSelection() {
        imagePicker = ImagePicker(this)
        imagePicker?.setCallbackChained(object : ImagePickerCallback {
            override fun onImagePickSuccess(file: File) {
                userPhotoFile = file
            }

            override fun onImagePickFail(reason: String?) {
                Utils.showToast(mContext, reason)
            }
        })?.start()
    }


    /**
     * Fields are checked in a fixed order and the first failure returns false, so at most one
     * field gets focus. A true result from Utils.isEmptyEditText counts as a failure.
     */
    fun checkValidation(): Boolean {
        if (Utils.isEmptyEditText(edtTailorName, getString(R.string.tailor_name_empty))) {
            return false
        } else if (Utils.isEmptyEditText(edtEmail, getString(R.string.email_empty))) {
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.text.toString().trim()).matches()) {
            edtEmail.error = getString(R.string.email_invalid)
            edtEmail.requestFocus()
            return false
        } else if (Utils.isEmptyEditText(edtPhoneNumber, getString(R.string.phone_empty))) {
            return false
        } else if (!Patterns.PHONE.matcher(edtPhoneNumber.text.toString().trim())
                        .matches()
        ) {
            edtPhoneNumber.error = getString(R.string.phone_invalid)
            edtPhoneNumber.requestFocus()
            return false
        } else if (Utils.isEmptyEditText(edtCity, getString(R.string.city_empty))) {
            return false
        } else if (Utils.isEmptyEditText(edtPassword, getString(R.string.password_empty))) {
            return false
        } else if (Utils.isEmptyEditText(edtConfirmPassword, getString(R.string.confirm_password_empty))) {
            return false
        } else if (edtPassword.text.toString() != edtConfirmPassword.text.toString()) {
            edtConfirmPassword.error = getString(R.string.password_not_match)
            edtConfirmPassword.requestFocus()
            return false
        }
        return true
    }

    /**
     * With no connection, only an alert is shown and no request is made. Each field is trimmed and
     * wrapped as a RequestBody keyed by the name the server expects.
     */
    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, RequestBody>()
            map["name"] = Utils.createRequestBody(edtTailorName.text.toString().trim())
            map["phone"] = Utils.createRequestBody(edtPhoneNumber.text.toString().trim())
            map["email"] = Utils.createRequestBody(edtEmail.text.toString().trim())
            map["city"] = Utils.createRequestBody(edtCity.text.toString().trim())
            map["password"] = Utils.createRequestBody(edtPassword.text.toString().trim())
            // The token is read from preferences under FCM_TOKEN, after the token check has
            // reported success.
            map["device_token"] = Utils.createRequestBody(
                    preferenceManager.getString(
                            PreferenceManager.FCM_TOKEN
                    )
            )
            map["device_type"] = Utils.createRequestBody(Constant.DEVICE_TYPE)
            map["language"] = Utils.createRequestBody(preferenceManager.getLanguage())
            // The network call runs on the IO scheduler and results arrive on the main thread, so
            // the views can be changed there. Both the success branch and the error branch hide
            // the progress bar before going on.
            disposable = APIClient.getClient().register(map).subscribeOn(Schedulers.io())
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
     * There are five outcomes. A null response or a 2xx response with no body shows the
     * blank-response error. A body whose status equals Constant.SUCCESS_RESPONSE saves the user.
     * Any other status shows the server message, or a generic message if that is blank. A non-2xx
     * response shows the HTTP status message.
     */
    private fun handleResponse(response: Response<CommonResponse<User>>?) {
        when {
            response == null -> AlertMessage.showMessage(
                    mContext, getString(R.string.response_error_blank)
            )

            response.isSuccessful -> if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                // On a success status, data must be non-null.
                saveLoginDetail(response.body()!!.data!!)
            } else {
                AlertMessage.showMessage(
                        mContext,
                        (if (response.body()?.message.isNullOrBlank()) getString(
                                R.string.response_error_some_thing_went_wrong
                        )
                        else response.body()?.message)!!
                )
            }

            else -> AlertMessage.showMessage(mContext, response.message())
        }
    }

    private fun saveLoginDetail(user: User) {
        // Stores the whole user object and also its id under USER_ID.
        preferenceManager.setUser(user)
        preferenceManager.setString(PreferenceManager.USER_ID, user.id)
        gotoNextScreen()
    }

    private fun gotoNextScreen() {
        startActivity(Intent(mContext, MainActivity::class.java))
        // finishAffinity closes this task's earlier activities, so pressing back in MainActivity
        // does not return to sign-up.
        finishAffinity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imagePicker?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The request code is not used here; any successful token check sends the registration.
     */
    override fun onFCMTokenFound(requestCode: Int) {
        callAPI()
    }

    override fun onFCMTokenFailed(reason: String) {
        AlertMessage.showMessage(mContext, reason)
    }
}
