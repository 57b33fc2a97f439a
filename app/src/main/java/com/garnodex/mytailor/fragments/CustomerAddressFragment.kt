/*
 * Loads a customer's saved address for one order, fills the edit form with it, and sends the
 * edited fields back to the server. bindViews registers the submit listener and starts the fetch
 * as soon as the view exists. The fetch's result goes through handleResponse into fillData.
 * Submitting runs checkValidation, then callAPIUpdateAddress, then handleResponseUpdateAddress,
 * which moves to the invoice screen only when the server reports success. Both requests store
 * their subscription in the shared disposable field.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.model.CustomerAddress
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_customer_address.*
import retrofit2.Response

class CustomerAddressFragment : BaseFragment(), View.OnClickListener {

    /**
     * custID and orderID are sent with both requests. addressID is never sent; it is only passed
     * on when navigating to the invoice screen.
     */
    val args: CustomerAddressFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_customer_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
    }

    /**
     * The fetch runs on every view creation, so returning to this screen reloads the address over
     * any text typed earlier.
     */
    override fun bindViews() {
        btnSubmit.setOnClickListener(this)
        callAPI()
    }

    private fun callAPI() {
        // When offline, no request is made, the form stays as it is, and only a message appears.
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, String>()
            map["cust_id"] = args.custID
            map["order_id"] = args.orderID
            // The request runs on the IO scheduler and is observed on the main thread because both
            // callbacks touch views. Each call replaces the subscription held in disposable. The
            // progress bar is hidden in both the success and the error callback.
            disposable = APIClient.getClient().getCustomerAddress(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ commonResponse ->
                        hideProgressBar()
                        handleResponse(commonResponse)

                    }, { e ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(e))
                    })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * A null response or a null body shows the blank-response message. A non-2xx reply shows the
     * HTTP status message. A body whose status is not the success constant shows the server's
     * message, or a generic message when that is null or blank.
     */
    private fun handleResponse(response: Response<CommonResponse<ArrayList<CustomerAddress>>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else {
                if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                    // Only the first address is used. Null data or an empty list leaves the form
                    // untouched.
                    fillData(response.body()?.data?.getOrNull(0))
                } else {
                    val message = response.body()?.message
                    AlertMessage.showMessage(mContext, if (message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message)
                }
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
        }
    }

    private fun fillData(result: CustomerAddress?) {

        if (result != null) {
            try {
                // The single address string is split on commas into house, street, city, state,
                // zip code and notes, in that order; the sixth piece fills edtClothType. Pieces
                // past the sixth are ignored, and a comma inside any piece shifts every later
                // field.
                val arr = result.custAddress.split(",")
                edtHouseNameAndNumber.setText(arr[0].trim())
                edtStreetName.setText(arr[1].trim())
                edtCity.setText(arr[2].trim())
                edtState.setText(arr[3].trim())
                edtZipCode.setText(arr[4].trim())
                // For "12 Oak, Main St, Leeds", the first three fields are set, then arr[3]
                // throws. The catch logs it, and the remaining fields keep their previous text.
                edtClothType.setText(arr[5].trim())
            } catch (e: Exception) {
                LogHelper.printStackTrace(e)
            }
        }
    }

    private fun callAPIUpdateAddress() {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, String>()
            map["cust_id"] = args.custID
            // Each field is trimmed and sent under its own key, and edtClothType goes as "notes".
            // The values are not joined the way fillData splits them.
            map["house_number"] = edtHouseNameAndNumber.text.toString().trim()
            map["street_name"] = edtStreetName.text.toString().trim()
            map["city"] = edtCity.text.toString().trim()
            map["state"] = edtState.text.toString().trim()
            map["zipcode"] = edtZipCode.text.toString().trim()
            map["order_id"] = args.orderID
            map["notes"] = edtClothType.text.toString().trim()
            disposable = APIClient.getClient().updateCustomerAddress(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ commonResponse ->
                        hideProgressBar()

                        handleResponseUpdateAddress(commonResponse)

                    }, { e ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(e))
                    })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    private fun handleResponseUpdateAddress(response: Response<CommonResponse<ArrayList<CustomerAddress>>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else {
                if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                    // navigate to ViewInvoiceFragment
                    val navigationAction = CustomerAddressFragmentDirections.actionCustomerAddressFragmentToViewInvoiceFragment(args.custID, args.addressID, args.orderID)
                    findNavController().navigate(navigationAction)
                } else {
                    val message = response.body()?.message
                    AlertMessage.showMessage(mContext, if (message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message)
                }
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
        }
    }

    override fun onClick(v: View?) {
        // countItemClick runs for every click, before the view is checked. Only btnSubmit triggers
        // any further action.
        countItemClick()

        when (v) {
            btnSubmit -> {
                if (checkValidation()) {
                    // The keyboard is hidden only after validation passes; a failed check leaves
                    // it open.
                    Utils.hideKeyboard(activity)
                    callAPIUpdateAddress()
                }
            }
        }
    }

    /**
     * The fields are checked in form order, and checking stops at the first empty one, each with
     * its own message. The method returns true only when all six fields are filled.
     */
    fun checkValidation(): Boolean {
        if (Utils.isEmptyEditText(edtHouseNameAndNumber, getString(R.string.house_name_and_number_empty))) {
            return false
        } else if (Utils.isEmptyEditText(edtStreetName, getString(R.string.street_name_empty))) {
            return false
        } else if (Utils.isEmptyEditText(edtCity, getString(R.string.city_empty))) {
            return false
        } else if (Utils.isEmptyEditText(edtState, getString(R.string.state_empty))) {
            return false
        } else if (Utils.isEmptyEditText(edtZipCode, getString(R.string.zip_code_empty))) {
            return false
        } else return !Utils.isEmptyEditText(edtClothType, getString(R.string.cloth_type_empty))
    }

}
