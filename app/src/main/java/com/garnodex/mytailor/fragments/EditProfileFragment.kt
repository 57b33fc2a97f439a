/*
 * Lets a signed-in user edit their profile. The form is filled from the user stored in
 * preferenceManager, and tapping the avatar picks an optional new photo through ImagePicker. The
 * update button validates the fields, then sends them with the photo as one multipart request.
 * Activity and permission results must be forwarded to the same imagePicker that start() ran on,
 * which is why it lives in a field. A successful response replaces the stored user, sets the
 * interstitial flag and navigates back; every other outcome shows a message and keeps the form
 * open.
 */
package com.garnodex.mytailor.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.imagepicker.ImagePicker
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
import kotlinx.android.synthetic.main.fragment_edit_profile.*
import okhttp3.RequestBody
import retrofit2.Response
import java.io.File

class EditProfileFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds the last successfully picked photo and stays null until a pick succeeds; callAPI sends
     * whatever it holds as the image part.
     */
    var userPhotoFile: File? = null
    /**
     * Replaced on every avatar tap, so results are forwarded only to the most recently created
     * picker.
     */
    var imagePicker: ImagePicker? = null;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        imgUser.setOnClickListener(this)
        btnUpdate.setOnClickListener(this)

        // The fields are filled only when a user is stored; otherwise they keep their layout
        // contents.
        val user = preferenceManager.getUser();
        if (user != null) {
            Utils.loadProfilePicture(mContext, user.profilePicture, imgUser);
            // The stored firstName goes into the tailor name field, and callAPI later sends that
            // field under the key name.
            edtTailorName.setText(user.firstName);
            edtEmail.setText(user.email)
            edtPhoneNumber.setText(user.phone)
            edtCity.setText(user.city)
        }

    }

    override fun onClick(v: View?) {
        countItemClick()
        if (v == imgUser) {
            startProfilePickSelection()
        } else if (v == btnUpdate) {
            // Nothing is sent unless checkValidation passes.
            if (checkValidation()) {
                Utils.hideKeyboard(activity)
                callAPI();
            }
        }
    }

    private fun startProfilePickSelection() {
        imagePicker = ImagePicker(this)
        // start() is chained on what setCallbackChained returns, so it runs on the instance that
        // now holds this callback.
        imagePicker?.setCallbackChained(object : ImagePickerCallback {
                override fun onImagePickSuccess(file: File) {
                    // Only a successful pick replaces userPhotoFile; a failed pick keeps any
                    // earlier choice and just shows the reason.
                    userPhotoFile = file;
                    Utils.loadFile(mContext, file, imgUser)
                }

                override fun onImagePickFail(reason: String?) {
                    Utils.showToast(mContext, reason);
                }

            })?.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to the current picker whatever its request code; before the first
        // avatar tap imagePicker is null and the call is skipped.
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
     * Checks the fields top to bottom and stops at the first failure, so only one error shows at a
     * time; for example, an empty name returns false before the email is read. Empty checks go
     * through Utils.isEmptyEditText with the message to show, while format failures set the field
     * error and focus here. Text is trimmed before matching, the same way callAPI trims it before
     * sending.
     */
    fun checkValidation(): Boolean {
        return when {
            Utils.isEmptyEditText(
                edtTailorName,
                getString(R.string.tailor_name_empty)
            ) -> false
            Utils.isEmptyEditText(edtEmail, getString(R.string.email_empty)) -> false
            !Patterns.EMAIL_ADDRESS.matcher(edtEmail.text.toString().trim())
                .matches() -> {
                edtEmail.error = getString(R.string.email_invalid)
                edtEmail.requestFocus()
                false
            }
            Utils.isEmptyEditText(edtPhoneNumber, getString(R.string.phone_empty)) -> false
            !Patterns.PHONE.matcher(edtPhoneNumber.text.toString().trim())
                .matches() -> {
                edtPhoneNumber.error = getString(R.string.phone_invalid)
                edtPhoneNumber.requestFocus()
                false
            }
            Utils.isEmptyEditText(edtCity, getString(R.string.city_empty)) -> false
            else -> true
        }
    }

    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar();
            // Each value becomes its own RequestBody part, keyed name, email, phone, city and id,
            // and is trimmed as in checkValidation.
            val map = HashMap<String, RequestBody>()
            map["name"] = Utils.createRequestBody(edtTailorName.text.toString().trim())
            map["email"] = Utils.createRequestBody(edtEmail.text.toString().trim())
            map["phone"] = Utils.createRequestBody(edtPhoneNumber.text.toString().trim())
            map["city"] = Utils.createRequestBody(edtCity.text.toString().trim())
            map["id"] = Utils.createRequestBody(userId)

            // userPhotoFile is still null here if no new photo was picked, and it is passed along
            // unchanged.
            val userPhoto =
                Utils.createMulitPartFile(mContext, "image", userPhotoFile);

            // The request runs on the io scheduler and the result is delivered on the main thread,
            // where the views are touched. Both branches hide the progress bar before reporting,
            // and the subscription is kept in disposable.
            disposable = APIClient.getClient().editProfile(map, userPhoto)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            hideProgressBar()
                            handleResponse(result)
                        }, { error ->
                            hideProgressBar()
                            AlertMessage.showMessage(mContext, Utils.getErrorMessage(error))
                        })

        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected));
        }
    }

    /**
     * Handles four outcomes. A null response or null body shows the blank-response message. A body
     * whose status equals Constant.SUCCESS_RESPONSE saves the user and goes back. Any other status
     * shows the body's message, or a generic one when that is blank. A non-2xx HTTP response shows
     * the HTTP status message.
     */
    private fun handleResponse(response: Response<CommonResponse<User>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank));
            } else if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                // The returned data overwrites the stored user, so bindViews shows the new values
                // the next time it runs; the interstitial flag is set before leaving.
                preferenceManager.setUser(response.body()!!.data);
                preferenceManager.setBoolean(
                    PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD,
                    true
                )
                activity?.onBackPressed()
            } else {
                val message =
                    if (response.body()?.message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else {
                        response.body()!!.message
                    };
                AlertMessage.showMessage(mContext, message.orEmpty())
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
        }
    }

}
