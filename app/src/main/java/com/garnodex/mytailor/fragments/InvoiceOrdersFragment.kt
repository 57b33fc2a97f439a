/*
 * Shows a paged list of the current user's orders with paid status, loading each page from the
 * orders API as the list scrolls. bindViews resets the list and adapter, then attaches an endless
 * scroll listener that increments page and calls callAPI, then loads the first page. callAPI sends
 * user id, page and status and passes the result to handleResponse, which drops the trailing null
 * loading footer, appends the page's orders and adds a new footer while pages remain. Failed or
 * offline requests step page back so the same page is asked for again.
 */
package com.garnodex.mytailor.fragments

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
import com.garnodex.mytailor.model.OrderData
import com.garnodex.mytailor.model.Orders
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.EndlessRecyclerViewScrollListener
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class InvoiceOrdersFragment : BaseFragment(), OrdersClickCallback {
    /**
     * The 1-based number of the last page requested; it is raised before each load-more call and
     * lowered when that call fails.
     */
    var page = 1
    /**
     * Stays -1 until a successful response carries totalPage.
     */
    var totalPage = -1
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var mAdapter: CustomerOrdersAdapter
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Backing list shared with the adapter; a null entry at the end is the loading footer row.
     */
    val mArrayList = ArrayList<OrderData?>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invoice_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        // Clearing first means a recreated view starts again from page 1 with no stale rows.
        mArrayList.clear()
        mAdapter = CustomerOrdersAdapter(mContext,"",true,true,mArrayList,this)
        linearLayoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        page = 1

        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // The listener's own page argument is only logged; the request uses this fragment's
            // page field, raised here.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                LogHelper.i(TAG, "page==$page")
                this@InvoiceOrdersFragment.page += 1
                callAPI()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(scrollListener)
        callAPI()
    }

    override fun onItemClick(position: Int) {
        countItemClick()

        // The row must be a non-null order with a non-null custId, since both are unwrapped with
        // !!, so the footer row cannot be tapped through here.
        val action = InvoiceOrdersFragmentDirections.actionInvoiceOrdersFragmentToInvoiceAddressFragment(mArrayList[position]?.custId!!,mArrayList[position])
        findNavController().navigate(action)
    }

    override fun onDeliveredClick(position: Int) {
        countItemClick()
    }

    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {

            // Only the first page shows the full progress bar; later pages show the footer row
            // instead.
            if (page <= 1) {
                showProgressBar()
            }

            val hashMap = HashMap<String, String>()
            hashMap["user_id"] = userId
            hashMap["page"] = page.toString()
            hashMap["status"] = Constant.STATUS_PAID

            disposable = APIClient.getClient().getAllOrders(hashMap).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        hideProgressBar()
                        handleResponse(it)
                    }, {
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                        // A failed later page drops its footer and is asked for again on the next
                        // scroll.
                        if (mArrayList.isNotEmpty() && mArrayList[mArrayList.size - 1] == null) {
                            mArrayList.removeAt(mArrayList.size - 1)
                            mAdapter.notifyItemRemoved(mArrayList.size)
                        }
                        // For example, a failed load of page 3 sets page back to 2, so the next
                        // onLoadMore raises it to 3 and retries.
                        if (page > 1) page--
                    }
                )

        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
            if (mArrayList.isNotEmpty()) {
                if (mArrayList[mArrayList.size - 1] == null) {
                    // Remove the loading footer
                    val lastIndex = mArrayList.size - 1
                    mArrayList.removeAt(lastIndex)
                    mAdapter.notifyItemRemoved(lastIndex)
                }
            }
            // The page that could not be asked for is asked for again on the next scroll.
            if (page > 1) page--
        }
    }

    private fun handleResponse(mResponse: Response<Orders>?) {

        // The previous page's footer is removed before new rows are added, so it never sits
        // between two pages.
        if (!mArrayList.isNullOrEmpty()&&mArrayList[mArrayList.size - 1]==null) {
            mArrayList.removeAt(mArrayList.size - 1)
        }

        if (mResponse == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (mResponse.isSuccessful) {
            if (mResponse.body() != null) {

                if (mResponse.body()?.status == Constant.SUCCESS_RESPONSE) {
                    // If the body has no totalPage, the value from an earlier page is kept.
                    mResponse.body()?.totalPage?.let {
                        totalPage = it.toInt()
                    }
                    mResponse.body()?.data?.let {
                        mArrayList.addAll(it)
                        LogHelper.i(TAG, "page=$page totalPage=$totalPage size=" + it.size)
                        // A footer is added only while pages remain and this page holds no more
                        // than Constant.PAGE_SIZE items; page 2 of 5 gets one, page 5 of 5 does
                        // not.
                        if (page < totalPage && it.size <= Constant.PAGE_SIZE) {
                            mArrayList.add(null)
                        }
                    }

                    if (page == totalPage) {
                        scrollListener.previousTotalItemCount = mArrayList.size
                    }

                } else {
                    val errorMessage = mResponse.body()?.message
                    // A server-reported failure is shown only when nothing is listed yet, so a
                    // failed later page gives no message.
                    if (mArrayList.isEmpty()) {
                        AlertMessage.showMessage(
                            mContext,
                            if (errorMessage.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else errorMessage)
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            }
        } else {
            AlertMessage.showMessage(mContext, mResponse.message())
            // Only HTTP errors step page back here; a successful reply with a non-success status
            // keeps the page number.
            if (page > 1) page--
        }

        // Notifying Adapter
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Same navigation and the same non-null order and custId rule as onItemClick.
     */
    override fun onGenerateBillClick(position: Int) {
        countItemClick()
        val action = InvoiceOrdersFragmentDirections.actionInvoiceOrdersFragmentToInvoiceAddressFragment(mArrayList[position]?.custId!!,mArrayList[position])
        findNavController().navigate(action)
    }

    override fun onEditClick(position: Int) {
        countItemClick()
    }

    override fun onAmountInformationCLick(position: Int) {
        countItemClick()
        // The third argument is true when the order's status equals Constant.STATUS_PAID; the row
        // is unwrapped with !!, so it must not be the footer.
        OrderAmountInformationDialog.newInstance(
            mArrayList[position]!!.amount,
            mArrayList[position]?.advanceAmount,
            mArrayList[position]!!.status == Constant.STATUS_PAID
        ).show(childFragmentManager, null)
    }
}
