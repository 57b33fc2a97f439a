/*
 * Shows the user's customers in a two-column grid, loads them from the server page by page with an
 * optional search term, and lets the user open or delete a customer. bindViews wires the adapter,
 * the span lookup, an endless scroll listener and the search field, then asks for page 1. Each
 * later page comes from onLoadMore raising page before it calls callAPI. handleResponse strips the
 * trailing null loading row, appends the new customers and adds a fresh loading row while more
 * pages remain. The network, connection and HTTP failure paths step page back by one, so the same
 * page is asked for again.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.adapter.CustomersAdapter
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.MyEditText
import com.garnodex.mytailor.interfaces.CustomersClickCallback
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.EndlessRecyclerViewScrollListener
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_customers.*
import retrofit2.Response

class CustomersFragment : BaseFragment(), CustomersClickCallback {
    /**
     * Supplies clothType and isForCustomerSelection, which onItemClick reads to choose where to
     * navigate.
     */
    val args: CustomersFragmentArgs by navArgs()
    /**
     * Holds a two-column GridLayoutManager, assigned in bindViews and also handed to the scroll
     * listener.
     */
    lateinit var linearLayoutManager: GridLayoutManager
    // a null entry at the end stands for the loading row
    val mArrayList = ArrayList<Customer?>()
    lateinit var mAdapter: CustomersAdapter
    /**
     * The search term sent with every page request; it starts empty.
     */
    var search: String = ""
    /**
     * A 1-based number for the last page requested, and the value sent to the server.
     */
    var page: Int = 1
    /**
     * Stays -1 until the first successful response sets it from the body's totalPage.
     */
    var totalPage: Int = -1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    /**
     * Calls run in this order because handleResponse reads scrollListener, so the listener must be
     * assigned before the first callAPI.
     */
    override fun bindViews() {
        mArrayList.clear()
        mAdapter = CustomersAdapter(mContext, mArrayList, this)
        linearLayoutManager = GridLayoutManager(mContext, 2)
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.adapter = mAdapter
        // The loading row spans both columns so it fills the full width, while each customer card
        // takes one of the two.
        linearLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mAdapter.getItemViewType(position) == mAdapter.VIEW_TYPE_PROGRESS) 2 else 1
            }
        }
        page = 1
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // The listener's own page argument is only logged; the fragment's page counter is what
            // gets sent to the server.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                LogHelper.i(TAG, "page==$page")
                this@CustomersFragment.page++
                callAPI()
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener)
        callAPI()
        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled here; it returns false, and every other action
                // returns true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(edtSearch)
                    val searchForValue: String = edtSearch.text.toString().trim()
                    // The comparison ignores case, so changing "Anna" to "anna" sends no request.
                    // Changing it to "Ann" clears the list, resets to page 1 and fetches again.
                    if (!searchForValue.equals(search, true)) {
                        search = edtSearch.text.toString().trim()
                        resestEndleseeRecycerView()
                        callAPI()
                    }
                    return false
                }
                return true
            }

        })
    }

    /**
     * In selection mode this opens customer information with the customer and clothType. Otherwise
     * the first direction is dropped and customer detail opens with the customer's name.
     */
    override fun onItemClick(position: Int) {
        countItemClick()
        val customer = mArrayList[position]
        var mNavDirections: NavDirections? = CustomersFragmentDirections
            .actionCustomersFragmentToCustomerInformationFragment(customer, null, args.clothType)
        if (!args.isForCustomerSelection) {
            mNavDirections = null
        }
        if (mNavDirections == null) {
            mNavDirections = CustomersFragmentDirections
                .actionCustomersFragmentToCustomerDetailFragment(customer!!.custName, customer)
        }
        findNavController().navigate(mNavDirections!!)
    }

    /**
     * The delete goes ahead only after the user confirms. The position captured at click time is
     * the one used when the request is sent.
     */
    override fun onDeleteClick(position: Int) {
        countItemClick()
        AlertMessage.showMessage(
            mContext, getString(R.string.delete_customer_confirmation),
            getString(R.string.yes), getString(R.string.no), object : AlertMessageCallback() {
                override fun onPositiveButtonClick() {
                    super.onPositiveButtonClick()
                    callAPIDeleteCustomer(mArrayList[position]?.custId!!, position)
                }
            }
        )
    }

    private fun callAPI() {
        if (Utils.isConnectedToIntenet(mContext)) {
            // Only the first page shows the full progress bar; later pages rely on the null
            // loading row at the end of the list.
            if (page <= 1)
                showProgressBar()
            val params: MutableMap<String, String> = HashMap()

            params["user_id"] = userId
            params["search"] = search
            params["page"] = "" + page

            disposable = APIClient.getClient().getAllCustomers(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressBar()
                        handleResponse(response)
                    },
                    { error ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(error))
                        // A failed later page drops its loading row and is asked for again on the
                        // next scroll.
                        if (!mArrayList.isNullOrEmpty() && mArrayList[mArrayList.size - 1] == null) {
                            mArrayList.removeAt(mArrayList.size - 1)
                            // After the removal, size equals the index the removed row held, which
                            // is the position the adapter needs.
                            mAdapter.notifyItemRemoved(mArrayList.size)
                        }
                        // Example: if page 3 fails, page drops to 2, and the next onLoadMore
                        // raises it back to 3.
                        if (page > 1) page--
                    })
        } else {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.internet_not_connected)
            )
            if (!mArrayList.isNullOrEmpty()) {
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
     * Handles a page response on the main thread. It ends with a full adapter refresh, because a
     * row may have been both removed and added.
     */
    private fun handleResponse(response: Response<CommonResponse<ArrayList<Customer>>>?) {
        // The old loading row is removed first so that new customers follow the last real
        // customer, not the null entry.
        if (!mArrayList.isNullOrEmpty()) {
            if (mArrayList[mArrayList.size - 1] == null) {
                mArrayList.removeAt(mArrayList.size - 1)
            }
        }
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else {
                if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                    response.body()?.let { totalPage = it.totalPage }
                    val data = response.body()?.data
                    if (data != null) {
                        mArrayList.addAll(data)
                        LogHelper.i(
                            TAG,
                            "page=" + page + " totalPage=" + totalPage + " size=" + data.size
                        )
                        // Example: with totalPage 5, pages 1 to 4 each end with a null loading
                        // row; page 5 gets none.
                        if (page < totalPage && data.size <= Constant.PAGE_SIZE)
                            mArrayList.add(null)
                    }
                    // On the last page no loading row was added, and the listener's stored count
                    // is set to the current list size.
                    if (page == totalPage) {
                        scrollListener.previousTotalItemCount = mArrayList.size
                    }
                } else {
                    var message: String? = response.body()?.message
                    // A failure reported by the server is shown only while the list is empty. This
                    // branch does not step page back.
                    if (mArrayList.isNullOrEmpty()) {
                        message = if (message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message
                        AlertMessage.showMessage(mContext, message!!)
                    }
                }
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
            // An HTTP error steps page back, like the network failure paths in callAPI.
            if (page > 1) page--
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Clears the list and the scroll listener's state for a new search. The caller must then call
     * callAPI to load page 1.
     */
    fun resestEndleseeRecycerView() {
        page = 1
        mArrayList.clear()
        mAdapter.notifyDataSetChanged()
        scrollListener.resetState()
    }

    /**
     * Asks the server to delete the customer with this custID, on the io scheduler. The result is
     * handled on the main thread with the list position it belongs to.
     */
    private fun callAPIDeleteCustomer(custID: String, position: Int) {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val params: MutableMap<String, String> = HashMap()

            params["user_id"] = userId
            params["cust_id"] = custID

            disposable = APIClient.getClient().deleteCustomer(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressBar()
                        handleDeleteCustomerResponse(response, position)
                    },
                    { error ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(error))
                    })
        } else {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.internet_not_connected)
            )
        }
    }

    private fun handleDeleteCustomerResponse(
        response: Response<CommonResponse<Any>>?,
        position: Int
    ) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else {
                if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                    // The row is removed only after the server reports success, so a failed delete
                    // leaves the list unchanged.
                    mArrayList.removeAt(position)
                    mAdapter.notifyItemRemoved(position)

                } else {
                    // A blank server message is replaced with a generic error text, so the user
                    // always sees some reason.
                    var message: String? = response.body()?.message
                    message =
                        if (message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message
                    AlertMessage.showMessage(mContext, message!!)

                }
            }
        } else {
            AlertMessage.showMessage(mContext, response.message())
        }
    }
}
