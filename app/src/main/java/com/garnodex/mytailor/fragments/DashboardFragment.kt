/*
 * Shows the dashboard, with five cards that navigate to other screens and three counters filled
 * from a server call. Once the view is created, bindViews sets this fragment as the click listener
 * of every card and starts callAPI. When the device is online, callAPI requests dashboard details
 * for the inherited userId on an IO thread and handles the result on the main thread.
 * handleResponse fills the counters on a success status and otherwise shows a message. The
 * subscription is kept in the inherited disposable field.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.navigation.fragment.findNavController
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.model.Dashboard
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class DashboardFragment : BaseFragment(), View.OnClickListener {

    /**
     * Inflates without attaching; the container only supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding runs here and not in onCreateView, because requireView() throws until
        // onCreateView has returned.
        bindViews()
    }

    override fun bindViews() {
        requireView().findViewById<CardView>(R.id.cardMyProfile).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardCustomers).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardOrders).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardAccountSettings).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardAddNewOrder).setOnClickListener(this)
        // The request is made every time the view is created, including when navigating back to
        // this screen.
        callAPI()
    }

    override fun onClick(v: View?) {
        // countItemClick runs on every click, before the card is matched.
        countItemClick()
        // Matches the clicked view by identity against each card, looked up again on every click.
        // A view that is not one of the five cards does nothing.
        when (v) {
            requireView().findViewById<CardView>(R.id.cardMyProfile) -> findNavController().navigate(R.id.action_dashboardFragment_to_editProfileFragment)
            requireView().findViewById<CardView>(R.id.cardCustomers) -> findNavController().navigate(R.id.action_dashboardFragment_to_customersFragment)
            requireView().findViewById<CardView>(R.id.cardOrders) -> findNavController().navigate(R.id.action_dashboardFragment_to_ordersFragment)
            requireView().findViewById<CardView>(R.id.cardAccountSettings) -> findNavController().navigate(R.id.action_dashboardFragment_to_myAccountFragment)
            requireView().findViewById<CardView>(R.id.cardAddNewOrder) -> findNavController().navigate(R.id.action_dashboardFragment_to_customerGenderSelectionFragment)
        }
    }

    private fun callAPI() {
        // When offline, no request is made and a message is shown instead.
        if (Utils.isConnectedToIntenet(mContext)) {
            val parameter = HashMap<String, Any?>()
            parameter["user_id"] = userId
            // The new subscription replaces whatever reference disposable held before.
            disposable = APIClient.getClient().getDashboardDetails(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: Response<Dashboard>? ->
                    hideProgressBar()
                    // The progress bar is hidden before the response is inspected, whatever the
                    // outcome.
                    handleResponse(t)
                }, { e: Throwable ->
                    hideProgressBar()
                    // On a network or parsing error, the text from Utils.getErrorMessage is shown.
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(e))
                })
        } else {
            AlertMessage.showMessage(mContext, resources.getString(R.string.internet_not_connected))
        }
    }

    private fun handleResponse(t: Response<Dashboard>?) {
        // A null response and a null body both show the same blank-response message.
        if (t == null) {
            AlertMessage.showMessage(mContext, resources.getString(R.string.response_error_blank))
            return
        } else if (t.isSuccessful) {
            if (t.body() == null) {
                AlertMessage.showMessage(mContext, resources.getString(R.string.response_error_blank))
                return
            } else if (t.body()!!.status == Constant.SUCCESS_RESPONSE) {
                val dashboard = t.body()!!
                // The text views are looked up with safe calls, so a missing view is skipped
                // instead of failing.
                requireView().findViewById<MyTextView>(R.id.txtCustomers)?.text = dashboard.totalCustomer
                requireView().findViewById<MyTextView>(R.id.txtPending)?.text = dashboard.pendingPayment
                requireView().findViewById<MyTextView>(R.id.txtPaid)?.text = dashboard.recPayment
            } else {
                // Shows the server message when it has text. For example, a null or
                // whitespace-only message falls back to the generic error string.
                AlertMessage.showMessage(mContext, t.body()?.message.run { if (this.isNullOrBlank()) resources.getString(R.string.response_error_some_thing_went_wrong) else this })
            }
        } else {
            // For a non-2xx HTTP response, the body is ignored and the HTTP status message from
            // Response.message() is shown.
            AlertMessage.showMessage(mContext, t.message())
        }
    }
}
