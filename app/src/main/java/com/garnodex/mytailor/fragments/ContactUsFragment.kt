/*
 * Shows a contact form and pre-fills name and email from the stored user. On a submit click it
 * validates the four fields, then sends them with the user id to the contactUs endpoint. The
 * request runs on an IO thread and its result comes back on the main thread, where the progress
 * bar is hidden and handleResponse turns the outcome into an alert. Only a status equal to
 * Constant.SUCCESS_RESPONSE shows a dialog whose OK button navigates back.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.util.Patterns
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
import kotlinx.android.synthetic.main.fragment_contact_us.view.*
import retrofit2.Response

class ContactUsFragment : BaseFragment(), View.OnClickListener {

    //region Override methods
    // --------------------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bindViews must run here, after the view exists, because it reaches every widget through
        // requireView(), which throws before onCreateView has returned a view.
        bindViews()
    }

    override fun bindViews() {
        // Set click listener
        requireView().btnSubmit.setOnClickListener(this)

        // Set user data
        val user = preferenceManager!!.getUser()
        // The fields are filled only when a user is stored, otherwise they stay empty. The name
        // field gets only firstName.
        if (user != null) {
            requireView().edtName.setText(user.firstName)
            requireView().edtEmail.setText(user.email)
        }
    }
    //endregion


    /**
     * Check Validation
     */
    fun checkValidation(): Boolean {
        // Checks run in field order and stop at the first failure: name empty, email empty, email
        // format, subject empty, description empty. Each emptiness check gets its own message
        // string.
        if (!Utils.isEmptyEditText(requireView().edtName, getString(R.string.name_empty)) && !Utils.isEmptyEditText(
                requireView().edtEmail,
                getString(R.string.email_empty)
            )
        ) {
            if (!Patterns.EMAIL_ADDRESS.matcher(requireView().edtEmail.text.toString().trim()).matches()) {
                requireView().edtEmail.error = getString(R.string.email_invalid)
                requireView().edtEmail.requestFocus()
                return false
            }
            // The && short-circuits, so the description is not checked when the subject is empty.
            return !Utils.isEmptyEditText(
                requireView().edtSubject,
                getString(R.string.subject_empty)
            ) && !Utils.isEmptyEditText(requireView().edtDescription, getString(R.string.description_empty))
        }
        // Reached when name or email is empty.
        return false
    }


    //region API call
    // ---------------


    /**
     * Call contact us API
     */
    private fun callAPI() {
        // Check internet connection
        if (Utils.isConnectedToIntenet(mContext)) {
            // The progress bar is shown only when connected, and both subscribe branches hide it
            // again.
            showProgressBar()

            //Prepare API parameters
            val param = HashMap<String, Any>()
            param["name"] = requireView().edtName.text.toString().trim()
            param["email"] = requireView().edtEmail.text.toString().trim()
            param["subject"] = requireView().edtSubject.text.toString().trim()
            param["description"] = requireView().edtDescription.text.toString().trim()
            // userId comes from the base class and is sent alongside the trimmed form values.
            param["user_id"] = userId
            // The subscription is assigned to the inherited disposable field.
            disposable = APIClient.getClient().contactUs(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The bar is hidden before the response is handled, so any alert appears
                    // without the progress bar behind it.
                    hideProgressBar()

                    // Handle response
                    handleResponse(it)
                }) {
                    hideProgressBar()

                    // Display error message
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                }
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * Response handler
     */
    private fun handleResponse(response: Response<CommonResponse<Any>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else {
            // is response successful?
            if (response.isSuccessful) {
                if (response.body() == null) {
                    // Response body null
                    AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
                } else {
                    // A successful HTTP response whose body status equals
                    // Constant.SUCCESS_RESPONSE shows the server message with an OK button.
                    if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                        AlertMessage.showMessage(
                            mContext,
                            null,
                            response.body()!!.message,
                            getString(R.string.ok),
                            null,
                            object : AlertMessageCallback() {
                                override fun onPositiveButtonClick() {
                                    super.onPositiveButtonClick()
                                    // Going back closes the form after a successful send.
                                    // activity?. skips this if the fragment is no longer attached.
                                    activity?.onBackPressed()
                                }
                            },
                            false)
                    } else {
                        // Any other status shows the server message. If that message is null or
                        // blank, for example "" or "  ", the generic something-went-wrong text is
                        // used instead.
                        AlertMessage.showMessage(
                            mContext,
                            if (response.body()?.message.isNullOrBlank())
                                getString(R.string.response_error_some_thing_went_wrong)
                            else
                                response.body()?.message!!)
                    }
                }
            } else {
                // For a non-2xx HTTP response, response.message() shows the HTTP status reason
                // text, not a body message.
                AlertMessage.showMessage(mContext, response.message())
            }
        }
    }
    //endregion


    override fun onClick(v: View?) {
        // countItemClick runs for every click, before the view is identified.
        countItemClick()

        // The view is compared by identity with the submit button, so other views do nothing. The
        // API is called only when checkValidation returns true.
        if (v === requireView().btnSubmit) {
            if (checkValidation()) {
                callAPI()
            }
        }
    }
}
