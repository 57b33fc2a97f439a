/*
 * Shows the user's orders as a paged list and keeps running totals of received and pending
 * payments. getAllOrders is called through RxJava for each page, and the rows are appended to
 * mArrayList. A trailing null entry stands for a loading footer while more pages remain.
 * EndlessRecyclerViewScrollListener bumps page and calls callAPI, and handleResponse then replaces
 * the footer with the new rows. Row callbacks from the adapter either open detail, edit and
 * invoice screens or flip an order between paid and pending through changeOrderStatus, and that
 * change adjusts the totals locally instead of refetching. A hint with an animated hand shows once
 * data is listed, until a tap records it in preferences.
 */
package com.garnodex.mytailor.fragments

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.adapter.CustomerOrdersAdapter
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.dialogs.OrderAmountInformationDialog
import com.garnodex.mytailor.interfaces.OrdersClickCallback
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.OrderData
import com.garnodex.mytailor.model.Orders
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.EndlessRecyclerViewScrollListener
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_orders.*
import retrofit2.Response

class OrdersFragment : BaseFragment(), OrdersClickCallback, View.OnClickListener {
    lateinit var mAdapter: CustomerOrdersAdapter
    /**
     * Order rows in display order. A null at the end is the footer placeholder: it is removed
     * before a page's rows are added and on failed loads.
     */
    val mArrayList = ArrayList<OrderData?>()
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * The 1-based page to request next. The scroll listener increments it before callAPI, and
     * failures of later pages decrement it so the same page is asked for again.
     */
    var page: Int = 1
    /**
     * Stays -1 until a successful response supplies totalPage.
     */
    var totalPage = -1
    /**
     * Both totals are taken from the latest successful page response, then shifted by each status
     * change without a refetch.
     */
    var pending_payment: Float = 0f
    var rec_payment: Float = 0f
    /**
     * Set to true only by onGenerateBillClick. Every outcome of callAPIChangeOrderStatus resets
     * it, so a later toggle from onDeliveredClick does not open the invoice.
     */
    var shouldNavigateToInvoiceFragment: Boolean = false
    var animator: ObjectAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_orders,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
    }

    /**
     * Clears the list and resets page to 1, so a recreated view starts over from the first page
     * instead of keeping stale rows.
     */
    override fun bindViews() {
        llSuggestion.setOnClickListener(this)
        mArrayList.clear()
        mAdapter = CustomerOrdersAdapter(mContext, "", true, false, mArrayList, this)
        linearLayoutManager = LinearLayoutManager(mContext)
        mRecyclerView.apply {
            layoutManager = linearLayoutManager
            adapter = mAdapter
        }
        page = 1
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // The page argument here is only logged; the fragment's own counter decides which page
            // is requested.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                LogHelper.i(TAG, "page==" + page)
                this@OrdersFragment.page++
                callAPI()
            }
        }
        this.mRecyclerView.addOnScrollListener(scrollListener)
        callAPI()
    }

    override fun onItemClick(position: Int) {
        countItemClick()
        val data = mArrayList[position]
        val action = OrdersFragmentDirections.actionOrdersFragmentToOrderDetailsFragment(
            data?.custName!!,
            null, data, false
        )
        findNavController().navigate(action)


    }

    /**
     * Only toggles the status after confirmation. shouldNavigateToInvoiceFragment stays false, so
     * success does not navigate.
     */
    override fun onDeliveredClick(position: Int) {
        countItemClick()
        AlertMessage.showMessage(
            mContext,
            getString(R.string.mark_order_as_paid_confirmation),
            getString(R.string.yes),
            getString(R.string.no),
            object : AlertMessageCallback() {
                override fun onPositiveButtonClick() {
                    super.onPositiveButtonClick()
                    callAPIChangeOrderStatus(position)
                }
            }
        )
    }

    /**
     * The progress bar shows only for page 1; later pages rely on the footer row that is already
     * in the list.
     */
    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            if (page <= 1) {
                showProgressBar()
            }

            val map = HashMap<String, String>()
            map["user_id"] = userId
            map["page"] = page.toString()

            disposable = APIClient.getClient().getAllOrders(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressBar()
                    handleResponse(response)
                }, { throwable ->
                    hideProgressBar()
                    AlertMessage.showMessage(
                        mContext,
                        Utils.getErrorMessage(throwable)
                    )
                    // A failed later page drops its footer and is asked for again on the next
                    // scroll.
                    if (!mArrayList.isEmpty() && mArrayList[mArrayList.size - 1] == null) {
                        mArrayList.removeAt(mArrayList.size - 1)
                        mAdapter.notifyItemRemoved(mArrayList.size)
                    }
                    if (page > 1) page--
                })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
            if (!mArrayList.isEmpty()) {
                if (mArrayList[mArrayList.size - 1] == null) {
                    mArrayList.removeAt(mArrayList.size - 1)
                    mAdapter.notifyItemRemoved(mArrayList.size)
                }
            }
            // The page that could not be asked for is asked for again on the next scroll.
            if (page > 1) page--
        }


    }

    /**
     * The footer is removed first whatever the outcome. notifyDataSetChanged at the end then
     * redraws the list, covering both that removal and any added rows.
     */
    private fun handleResponse(response: Response<Orders>?) {
        if (!mArrayList.isEmpty()) {
            if (mArrayList[mArrayList.size - 1] == null) {
                mArrayList.removeAt(mArrayList.size - 1)
            }
        }
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else if (response.body()?.status == Constant.SUCCESS_RESPONSE) {

                response.body()?.totalPage?.let { totalPage = it.toInt() }
                response.body()?.data?.let { arrayList ->
                    mArrayList.addAll(arrayList)
                    LogHelper.i(
                        TAG,
                        "page=" + page + " totalPage=" + totalPage + " size=" + arrayList.size
                    )
                    // A new footer is added only while pages remain. For example, page 1 of
                    // totalPage 3 gets its rows plus a null, while page 3 gets none.
                    if (page < totalPage && arrayList.size <= Constant.PAGE_SIZE) {
                        mArrayList.add(null)
                    }
                }
                // Once the last page is in, the listener's recorded item count is set to the
                // current list size.
                if (page == totalPage) {
                    scrollListener.previousTotalItemCount = mArrayList.size
                }
                txtPaymentReceived.text =
                    Utils.getPriceWithPlaceHolder(mContext, response.body()?.recPayment)
                txtPaymentPending.text =
                    Utils.getPriceWithPlaceHolder(mContext, response.body()?.pendingPayment)
                // Each page's response overwrites both totals, so the most recent page's values
                // win.
                response.body()?.recPayment?.let { rec_payment = it.toFloat() }
                response.body()?.pendingPayment?.let { pending_payment = it.toFloat() }
            } else {
                val message = response.body()?.message
                // The error is shown only while nothing is listed, so a failed later page stays
                // quiet. Unlike the HTTP-error branch, page is not decremented here.
                if (mArrayList.isEmpty()) {
                    AlertMessage.showMessage(
                        mContext, message.takeIf { !it.isNullOrBlank() }
                            ?: getString(R.string.response_error_some_thing_went_wrong)
                    )
                }
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
            if (page > 1) page--
        }
        mAdapter.notifyDataSetChanged()
        // The hint is only offered once at least one row or the footer is present.
        if (mArrayList.size > 0) {
            showSuggestion()
        }
    }

    /**
     * The request asks for the opposite status: a pending order is sent as paid, and any other
     * status is sent as pending.
     */
    private fun callAPIChangeOrderStatus(position: Int) {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, String>()
            map["user_id"] = userId
            map["order_id"] = mArrayList[position]!!.orderId
            map["order_type"] = mArrayList[position]!!.orderType
            map["status"] = Constant.STATUS_PAID.takeIf {
                mArrayList[position]?.status == Constant.STATUS_PENDING
            } ?: Constant.STATUS_PENDING


            disposable = APIClient.getClient().changeOrderStatus(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressBar()
                    handleResponse(position, response)
                    shouldNavigateToInvoiceFragment = false
                }, { throwable ->
                    hideProgressBar()
                    AlertMessage.showMessage(
                        mContext,
                        Utils.getErrorMessage(throwable)
                    )
                    shouldNavigateToInvoiceFragment = false
                })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
            shouldNavigateToInvoiceFragment = false
        }


    }

    /**
     * On success the local row is flipped the same way the request was built, so the list matches
     * the server without reloading.
     */
    private fun handleResponse(position: Int, response: Response<CommonResponse<Any>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                // Any exception during the local update is logged. The remaining steps are then
                // skipped, including the text updates and the invoice navigation.
                try {
                    mArrayList[position]?.status = Constant.STATUS_PAID.takeIf {
                        mArrayList[position]?.status == Constant.STATUS_PENDING
                    } ?: Constant.STATUS_PENDING
                    mAdapter.notifyItemChanged(position)
                    // A paid order moves its amount from pending to received; one back to pending
                    // moves it back.
                    val sign = if (mArrayList[position]?.status == Constant.STATUS_PAID) 1 else -1
                    // Worked example: received 100, pending 50, amount 30. Marking the order paid
                    // gives sign 1, so received becomes 130 and pending 20. Marking it back gives
                    // sign -1, so the totals return to 100 and 50.
                    rec_payment += sign * mArrayList[position]!!.amount.toFloat()
                    pending_payment -= sign * mArrayList[position]!!.amount.toFloat()
                    // Only pending is clamped at zero; received can go below zero.
                    if (pending_payment <= 0) {
                        pending_payment = 0f
                    }
                    txtPaymentReceived.text =
                        Utils.getPriceWithPlaceHolder(
                            mContext,
                            String.format(java.util.Locale.US, "%.2f", rec_payment)
                        )
                    txtPaymentPending.text =
                        Utils.getPriceWithPlaceHolder(
                            mContext,
                            String.format(java.util.Locale.US, "%.2f", pending_payment)
                        )
                    // Navigation happens only after a successful status change that started from
                    // onGenerateBillClick.
                    if (shouldNavigateToInvoiceFragment) {
                        navigateToInvoiceFragment(position)
                    }
                } catch (ex: Exception) {
                    LogHelper.printStackTrace(ex)
                }
            } else {
                val message = response.body()?.message
                AlertMessage.showMessage(
                    mContext, message.takeIf { !it.isNullOrBlank() }
                        ?: getString(R.string.response_error_some_thing_went_wrong)
                )
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
        }
    }

    /**
     * Resets paging and empties the list but does not fetch, so the caller must trigger the next
     * load. totalPage keeps its old value until a response replaces it.
     */
    fun resestEndleseeRecycerView() {
        page = 1
        mArrayList.clear()
        mAdapter.notifyDataSetChanged()
        scrollListener.resetState()
    }

    /**
     * Tapping the hint stops the animation and stores the flag, so showSuggestion returns early
     * from then on.
     */
    override fun onClick(v: View?) {
        countItemClick()
        if (v == llSuggestion) {
            animator?.cancel()
            llSuggestion?.visibility = View.GONE
            preferenceManager.setBoolean(PreferenceManager.IS_ORDERS_SUGGESTION_SHOWN, true)
        }
    }

    /**
     * Runs after every page that leaves the list non-empty. It cancels any running animator before
     * starting a new one, so only one animation runs.
     */
    private fun showSuggestion() {
        val isShown =
            preferenceManager.getBoolean(PreferenceManager.IS_ORDERS_SUGGESTION_SHOWN)
        if (isShown) {
            return
        }
        llSuggestion?.visibility = View.VISIBLE
        // Slides the hand 200px left over 800ms after a 500ms delay and restarts forever. The
        // instance is kept so onClick, the next page's hint and onDestroyView can cancel it.
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(imgHand, "translationX", -200.0f).apply {
            startDelay = 500
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            duration = 800
            start()
        }

    }

    /**
     * Cancelled before super, so the infinitely repeating animation does not keep running on a
     * destroyed view.
     */
    override fun onDestroyView() {
        animator?.cancel()
        super.onDestroyView()
    }

    /**
     * A pending order must first be marked paid; the invoice then opens from handleResponse after
     * the server confirms. An order with any other status opens the invoice at once.
     */
    override fun onGenerateBillClick(position: Int) {
        countItemClick()
        if (mArrayList[position]?.status == Constant.STATUS_PENDING) {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.mark_order_as_paid_confirmation),
                getString(R.string.yes),
                getString(R.string.no),
                object : AlertMessageCallback() {
                    override fun onPositiveButtonClick() {
                        super.onPositiveButtonClick()
                        shouldNavigateToInvoiceFragment = true
                        callAPIChangeOrderStatus(position)
                    }
                }
            )
        } else {
            navigateToInvoiceFragment(position)
        }

    }

    /**
     * Requires a non-null row with a customer id, because custId is force-unwrapped.
     */
    fun navigateToInvoiceFragment(position: Int) {
        val action = OrdersFragmentDirections.actionOrdersFragmentToInvoiceAddressFragment(
            mArrayList[position]?.custId!!,
            mArrayList[position]
        )
        findNavController().navigate(action)
    }

    /**
     * Builds a Customer from the order row for the edit screen. Gender is derived from orderType:
     * pant-shirt gives male, and anything else gives female. The same value is computed again
     * below and passed as a separate argument.
     */
    override fun onEditClick(position: Int) {
        countItemClick()
        val customer =
            mArrayList[position]!!.let {
                Customer(
                    it.custName, it.custMobile, it.custEmail,
                    "", "", it.custId, Constant.GENDER_MALE.takeIf {
                        mArrayList[position]?.orderType == Constant.CLOTH_TYPE_PANT_SHIRT
                    } ?: Constant.GENDER_FEMALE, null, it.custProfile, null,
                    it.orderId, Constant.NAVIGATION_ORDERS
                )
            }
        val gender = Constant.GENDER_MALE.takeIf {
            mArrayList[position]?.orderType == Constant.CLOTH_TYPE_PANT_SHIRT
        } ?: Constant.GENDER_FEMALE
        val action = OrdersFragmentDirections.actionOrdersFragmentToCustomerInformationFragment(
            customer, gender, mArrayList[position]?.orderType!!

        )
        findNavController().navigate(action)
    }

    /**
     * The dialog's paid flag is true only when the status equals STATUS_PAID exactly.
     */
    override fun onAmountInformationCLick(position: Int) {
        countItemClick()
        OrderAmountInformationDialog.newInstance(
            mArrayList[position]!!.amount, mArrayList[position]?.advanceAmount,
            mArrayList[position]!!.status == Constant.STATUS_PAID
        ).show(childFragmentManager, null)
    }

}
