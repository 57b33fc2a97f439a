/*
 * Shows a form for an invoice address, used both to add a new address and to edit the one passed
 * in the navigation arguments. bindViews sets isForEdit and prefills the six fields when an
 * invoice argument is present. The submit click runs checkValidation, then callAPI, which sends
 * the trimmed field values to the edit or add endpoint on an IO thread. handleResponse runs on the
 * main thread and shows the outcome. On success it sets the interstitial-ad preference and goes
 * back when OK is tapped.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.navArgs

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.MyButton
import com.garnodex.mytailor.customviews.MyEditText
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import retrofit2.Response

class AddInvoiceAddressFragment: BaseFragment(), View.OnClickListener {

    /**
     * Set only in bindViews and read by callAPI and handleResponse. bindViews must therefore run
     * before a submit for edit mode to pick the edit endpoint, send address_id and show the
     * "updated" text.
     */
    var isForEdit = false
    val args by navArgs<AddInvoiceAddressFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_invoice_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        requireView().findViewById<MyButton>(R.id.btnSubmit).setOnClickListener(this)

        // Edit mode applies only when the navigation arguments carry an invoice; otherwise the
        // form starts empty in add mode.
        args.invoice?.let {
            isForEdit = true
            requireView().findViewById<MyEditText>(R.id.edtShopNameAndNumber).setText(it.shopName)
            requireView().findViewById<MyEditText>(R.id.edtStreetName).setText(it.streetName)
            requireView().findViewById<MyEditText>(R.id.edtLandmark).setText(it.landmart)
            requireView().findViewById<MyEditText>(R.id.edtCity).setText(it.city)
            requireView().findViewById<MyEditText>(R.id.edtState).setText(it.state)
            requireView().findViewById<MyEditText>(R.id.edtZipCode).setText(it.pincode)
        }

    }

    /**
     * countItemClick runs for every click, before the button check.
     */
    override fun onClick(v: View?) {
        countItemClick()

        when (v) {
            // The when branch matches the clicked view against the looked-up button instance, so
            // only btnSubmit triggers submission.
            requireView().findViewById<MyButton>(R.id.btnSubmit) -> {
                if(checkValidation()) {
                    Utils.hideKeyboard(activity)
                    callAPI()
                }
            }
        }
    }

    /**
     * The fields are checked in screen order: shop, street, landmark, city, state, zip. The method
     * returns false at the first one Utils.isEmptyEditText reports empty, each with its own
     * message string, so later fields are not checked. It returns true only when none is empty.
     */
    fun checkValidation(): Boolean {

        if (Utils.isEmptyEditText(
                requireView().findViewById<MyEditText>(R.id.edtShopNameAndNumber),
                getString(R.string.shop_name_and_number_empty)
            )
        ) {
            return false

        } else if (Utils.isEmptyEditText(
                requireView().findViewById<MyEditText>(R.id.edtStreetName),
                getString(R.string.street_name_empty)
            )
        ) {
            return false

        } else if (Utils.isEmptyEditText(
                requireView().findViewById<MyEditText>(R.id.edtLandmark),
                getString(R.string.landmark_empty)
            )
        ) {
            return false

        } else if (Utils.isEmptyEditText(
                requireView().findViewById<MyEditText>(R.id.edtCity),
                getString(R.string.city_empty)
            )
        ) {
            return false

        } else if (Utils.isEmptyEditText(
                requireView().findViewById<MyEditText>(R.id.edtState),
                getString(R.string.state_empty)
            )
        ) {
            return false

        } else if (Utils.isEmptyEditText(
                requireView().findViewById<MyEditText>(R.id.edtZipCode),
                getString(R.string.zip_code_empty)
            )
        ) {
            return false

        }else {
            return true
        }

    }


    private fun callAPI() {
        // Without a connection, no request is built and only the internet message is shown.
        if (Utils.isConnectedToIntenet(mContext)) {
            // Both the success and the error callbacks hide the progress bar, so it never stays
            // visible after a request finishes.
            showProgressBar()

            val hashMapParams = HashMap<String, String>()
            if(isForEdit)
                // address_id is added only in edit mode. The !! throws if the invoice has no id.
                hashMapParams["address_id"] = args.invoice?.id!!
            hashMapParams["user_id"] = userId
            hashMapParams["shop_name"] = requireView().findViewById<MyEditText>(R.id.edtShopNameAndNumber).text.toString().trim()
            hashMapParams["street_name"] = requireView().findViewById<MyEditText>(R.id.edtStreetName).text.toString().trim()
            // The key and the invoice field keep the spelling "landmart", while the view id uses
            // "Landmark".
            hashMapParams["landmart"] = requireView().findViewById<MyEditText>(R.id.edtLandmark).text.toString().trim()
            hashMapParams["city"] = requireView().findViewById<MyEditText>(R.id.edtCity).text.toString().trim()
            hashMapParams["state"] = requireView().findViewById<MyEditText>(R.id.edtState).text.toString().trim()
            hashMapParams["pincode"] = requireView().findViewById<MyEditText>(R.id.edtZipCode).text.toString().trim()

            // The edit call is kept by takeIf only when isForEdit is true; otherwise the elvis
            // operator falls through to addInvoiceAddress. The Disposable is kept in the
            // base-class field.
            disposable = (
                    APIClient.getClient().editInvoiceAddress(hashMapParams).takeIf { isForEdit }
                        ?: APIClient.getClient().addInvoiceAddress(hashMapParams)
                    )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressBar()
                        handleResponse(response)
                    },
                    { throwable ->
                        hideProgressBar()
                        AlertMessage.showMessage(
                            mContext, Utils.getErrorMessage(
                                throwable
                            )
                        )
                    })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * Checks run in this order: a null response, then a non-2xx HTTP status (shows
     * response.message()), then an empty body, then the body status compared with
     * Constant.SUCCESS_RESPONSE.
     */
    private fun handleResponse(response: Response<CommonResponse<Any>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else {
                if (response.body()?.status == Constant.SUCCESS_RESPONSE) {

                    // This flag is set only on a successful add or edit.
                    preferenceManager.setBoolean(PreferenceManager.SHOULD_SHOW_INTERSTITIAL_ADD, true)

                    // The local text is used only when the server message is null or blank. For
                    // example, an edit answered with a blank message shows
                    // invoice_address_updated, while "Saved" from the server is shown as is.
                    AlertMessage.showMessage(
                        mContext,
                        null,
                        getString(if(isForEdit) R.string.invoice_address_updated else R.string.invoice_address_added)
                            .takeIf { response.body()!!.message.isNullOrBlank() }
                                ?: response.body()!!.message,
                        getString(R.string.ok),
                        null,
                        object : AlertMessageCallback() {
                            override fun onPositiveButtonClick() {
                                super.onPositiveButtonClick()
                                // The previous screen is shown only after the user taps OK on the
                                // success dialog.
                                activity?.onBackPressed()
                            }

                        },
                        false
                    )

                } else {
                    // For a non-success status, the server message is shown when present, and the
                    // generic error text when it is blank or missing.
                    AlertMessage.showMessage(
                        mContext,
                        response.body()?.message.takeIf { !it.isNullOrBlank() }
                            ?: getString(R.string.response_error_some_thing_went_wrong)
                    )
                }
            }
        } else AlertMessage.showMessage(mContext, response.message())
    }


}
