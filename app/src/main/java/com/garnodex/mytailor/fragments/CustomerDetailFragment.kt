/*
 * Shows one customer, passed in through navigation args, above a paged list of that customer's
 * orders. The orders are fetched from the server with RxJava and appended as the user scrolls.
 * bindViews fills the header, builds the adapter over mArrayList and attaches an endless scroll
 * listener whose onLoadMore raises page and calls callAPI. A null at the end of mArrayList marks
 * that more pages remain, and it is removed whenever a page answer or failure arrives. Row
 * callbacks open order detail, edit or invoice screens, or switch an order between pending and
 * paid through callAPIChangeOrderStatus, with shouldNavigateToInvoiceFragment deciding whether the
 * invoice opens after the switch.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.adapter.CustomerOrdersAdapter
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.CircleImageView
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.dialogs.OrderAmountInformationDialog
import com.garnodex.mytailor.dialogs.PhoneNumberHandleDialog
import com.garnodex.mytailor.interfaces.OrdersClickCallback
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerOrders
import com.garnodex.mytailor.model.OrderData
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.EndlessRecyclerViewScrollListener
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class CustomerDetailFragment : BaseFragment(), OrdersClickCallback, View.OnClickListener {

    lateinit var mAdapter: CustomerOrdersAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Backing list shared with mAdapter by reference, so every change here must be followed by a
     * notify call; a trailing null entry marks that another page can be loaded.
     */
    val mArrayList = ArrayList<OrderData?>()
    /**
     * One-based number of the page last asked for; raised before each load-more request and
     * lowered again when that request fails, so the same page is asked for next time.
     */
    var page = 1
    /**
     * Stays -1 until the first successful page response sets it from the server's totalPage.
     */
    var totalPage = -1
    val args: CustomerDetailFragmentArgs by navArgs()
    /**
     * Set once from the first page's first element; onItemClick copies its customer fields into
     * the tapped order.
     */
    var customerOrders: CustomerOrders? = null
    /**
     * Set only by onGenerateBillClick; every outcome of callAPIChangeOrderStatus sets it back to
     * false.
     */
    var shouldNavigateToInvoiceFragment = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_customer_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        requireView().findViewById<MyTextView>(R.id.txtCustomerName).text=args.customer.custName
        requireView().findViewById<MyTextView>(R.id.txtEmail).text = args.customer.custEmail
        // A blank email or phone shows "-"; onClick checks for that text to skip the phone dialog.
        if(args.customer.custEmail.isNullOrBlank()) requireView().findViewById<MyTextView>(R.id.txtEmail).text = "-"
        requireView().findViewById<MyTextView>(R.id.txtPhone).text = args.customer.custMobile
        if(args.customer.custMobile.isNullOrBlank()) requireView().findViewById<MyTextView>(R.id.txtPhone).text = "-"

        Utils.loadProfilePicture(mContext, args.customer.custProfile, requireView().findViewById<CircleImageView>(R.id.imgCustomer))
        requireView().findViewById<LinearLayout>(R.id.llPhone).setOnClickListener(this)

        // Clearing the list and resetting page to 1 makes a new view start from page 1 instead of
        // appending a second copy to the orders kept in the retained fragment fields.
        mArrayList.clear()
        mAdapter = CustomerOrdersAdapter(mContext, args.customer.custName, false, false, mArrayList, this)
        linearLayoutManager = LinearLayoutManager(mContext)
        with(requireView().findViewById<RecyclerView>(R.id.mRecyclerView)) {
            layoutManager = linearLayoutManager
            adapter = mAdapter
        }

        page = 1
        // onLoadMore ignores the listener's pageNumber and advances this fragment's own page
        // counter; callAPI shows no progress bar for pages after the first.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(pageNumber: Int, totalItemsCount: Int, view: RecyclerView) {
                page += 1
                callAPI()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(scrollListener)
        // Loads page 1, the only request that shows the progress bar.
        callAPI()
    }

    override fun onItemClick(position: Int) {
        countItemClick()
        // Fills in the tapped order's customer fields in place from customerOrders, using empty
        // strings if no page has loaded yet, so the detail screen receives a complete order.
        mArrayList[position]?.custId = customerOrders?.custId ?: ""
        mArrayList[position]?.custName = customerOrders?.custName ?: ""
        mArrayList[position]?.custMobile = customerOrders?.custMobile?: ""
        mArrayList[position]?.custProfile = customerOrders?.custProfile ?: ""
        val action = CustomerDetailFragmentDirections.actionCustomerDetailFragmentToOrderDetailsFragment(
                args.customer.custName, args.customer, mArrayList[position], true)
        findNavController().navigate(action)
    }

    /**
     * Asks for confirmation, then switches status; shouldNavigateToInvoiceFragment is left false,
     * so no invoice screen opens afterwards.
     */
    override fun onDeliveredClick(position: Int) {
        countItemClick()
        AlertMessage.showMessage(mContext, getString(R.string.mark_order_as_paid_confirmation),
                getString(R.string.yes), getString(R.string.no), object : AlertMessageCallback() {
            override fun onPositiveButtonClick() {
                super.onPositiveButtonClick()
                callAPIChangeOrderStatus(position)
            }
        }) }

    /**
     * Call this API to toggle the order status between pending and paid
     */
    private fun callAPIChangeOrderStatus(position: Int)
    {
        if(Utils.isConnectedToIntenet(mContext)){
            showProgressBar()
            val requestParament = HashMap<String, Any?>()
            requestParament["user_id"] = userId
            // The !! throws if the position points at the trailing null placeholder.
            requestParament["order_id"] = mArrayList[position]!!.orderId
            requestParament["order_type"] = mArrayList[position]!!.orderType
            // Sends the opposite of the current status: a pending order becomes paid, and any
            // other status becomes pending.
            requestParament["status"] = if(mArrayList[position]?.status == Constant.STATUS_PENDING) Constant.STATUS_PAID else Constant.STATUS_PENDING

            disposable = APIClient.getClient().changeOrderStatus(requestParament)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer { response->
                                hideProgressBar()
                                handleResponse(position, response)
                                // The flag is cleared only after handleResponse has had the chance
                                // to navigate.
                                shouldNavigateToInvoiceFragment = false},
                            Consumer {
                                hideProgressBar()
                                AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                                shouldNavigateToInvoiceFragment = false})
        }else{
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
            shouldNavigateToInvoiceFragment = false
        }
    }

    /**
     * On success it flips the local status with the same rule used for the request, so the row
     * matches the server without a reload, and only then may open the invoice, which therefore
     * receives the updated order.
     */
    private fun handleResponse(position: Int, response: Response<CommonResponse<Any>>?) {
        if(response == null)
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        else if(response.isSuccessful){
            when {
                response.body() == null -> AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
                response.body()?.status == Constant.SUCCESS_RESPONSE -> {
                    try {
                        mArrayList[position]?.apply {
                            status = if(mArrayList[position]?.status == Constant.STATUS_PENDING) Constant.STATUS_PAID else Constant.STATUS_PENDING
                        }
                        mAdapter.notifyItemChanged(position)

                        //Navigate to invoice fragment if shouldNavigateToInvoiceFragment is true
                        if(shouldNavigateToInvoiceFragment)
                            navigateToInvoiceFragment(position)
                    } catch (e: Exception) {LogHelper.printStackTrace(e)}
                }
                else -> {
                    val message = response.body()?.message
                    AlertMessage.showMessage(mContext, if(message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message)
                }
            }
        }else
            AlertMessage.showMessage(mContext, response.message())
    }

    private fun callAPI() {
        if(Utils.isConnectedToIntenet(mContext)){
            // Only the first page shows the progress bar; later pages are fetched without one.
            if(page <= 1)showProgressBar()
            val requestParament = HashMap<String, Any?>()
            requestParament["user_id"] = userId
            requestParament["cust_id"] = args.customer.custId
            // The page number is sent as a string.
            requestParament["page"] = page.toString()

            disposable = APIClient.getClient().getAllOrdersForCustomer(requestParament)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer { response-> hideProgressBar(); handleResponse(response)},
                            Consumer { hideProgressBar(); AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                                // A failed later page drops its placeholder and is asked for again
                                // on the next scroll.
                                if(mArrayList.isNotEmpty() && mArrayList[mArrayList.size - 1] == null){
                                    mArrayList.removeAt(mArrayList.size-1)
                                    mAdapter.notifyItemRemoved(mArrayList.size)
                                }
                                if(page > 1) page--
                            })
        }else{
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
            // Offline, it does the same placeholder removal and page rollback as a failed request.
            if(mArrayList.isNotEmpty() && mArrayList[mArrayList.size - 1] == null){
                mArrayList.removeAt(mArrayList.size-1)
                mAdapter.notifyItemRemoved(mArrayList.size)
            }
            // The page that could not be asked for is asked for again on the next scroll.
            if(page > 1) page--
        }
    }

    private fun handleResponse(response: Response<CommonResponse<ArrayList<CustomerOrders>>>?) {
        // The placeholder is removed first, whatever the outcome, so a new page goes directly
        // after the real orders. Example: [o1..o10, null] on page 2 of 3 with 10 new orders
        // becomes [o1..o20, null], 21 entries.
        if(!mArrayList.isEmpty())
            if(mArrayList[mArrayList.size - 1] == null)
                mArrayList.removeAt(mArrayList.size-1)

        if(response == null)
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        else if(response.isSuccessful){
            when {
                response.body() == null -> AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
                response.body()?.status == Constant.SUCCESS_RESPONSE -> {
                    // Only the first element of data is read: it carries both totalPage and the
                    // page's orders.
                    response.body()?.data?.let {mList->
                        totalPage = mList[0].totalPage

                        if(customerOrders == null) //Assigning customerOrders data, so we can display in list for order details
                            customerOrders = mList[0]

                        mArrayList.addAll(mList[0].orderData)

                        LogHelper.i(TAG, "page=$page totalPage=$totalPage size=${mList.size}")
                        // A new placeholder is added only while pages remain and this page's order
                        // count is within PAGE_SIZE, so the last page ends without one.
                        if (page < totalPage && mList[0].orderData.size <= Constant.PAGE_SIZE) {
                            mArrayList.add(null)
                        }
                    }

                    // Once the last page is in, the listener's previousTotalItemCount is set to
                    // the final list size.
                    if (page == totalPage)
                        scrollListener.previousTotalItemCount = mArrayList.size
                }
                else -> {
                    val message = response.body()?.message
                    // A server-side failure message is shown only when no orders are listed yet; a
                    // failing later page gives no message here.
                    if(mArrayList.isEmpty())
                        AlertMessage.showMessage(mContext, if(message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message)
                }
            }
        }else {
            AlertMessage.showMessage(mContext, response.message())
            // An HTTP failure rolls page back so the next scroll asks for the same page again.
            if(page > 1) page--
        }
        // A full refresh covers the placeholder removal and the appended page in one call.
        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        countItemClick()
        when(v) {
            // The clicked view is matched by comparing it with the phone row found in the current
            // view.
            requireView().findViewById<LinearLayout>(R.id.llPhone)-> {
                if(requireView().findViewById<MyTextView>(R.id.txtPhone).text.toString() != "-") {
                    PhoneNumberHandleDialog.newInstance(requireView().findViewById<MyTextView>(R.id.txtPhone).text.toString()).show(childFragmentManager, null)
                }
            }
        }
    }

    override fun onGenerateBillClick(position: Int) {
        countItemClick()
        // A pending order must first be marked paid; the flag is set before the call so that
        // handleResponse opens the invoice only once the switch succeeds. Orders that are not
        // pending go straight to the invoice.
        if(mArrayList[position]?.status == Constant.STATUS_PENDING)
            AlertMessage.showMessage(mContext, getString(R.string.mark_order_as_paid_confirmation),
                    getString(R.string.yes), getString(R.string.no), object : AlertMessageCallback() {
                override fun onPositiveButtonClick() {
                    super.onPositiveButtonClick()
                    shouldNavigateToInvoiceFragment = true
                    callAPIChangeOrderStatus(position)
                }
            })
        else{
            navigateToInvoiceFragment(position)
        }
    }

    fun navigateToInvoiceFragment(position: Int){
        val action = CustomerDetailFragmentDirections.actionCustomerDetailFragmentToInvoiceAddressFragment(args.customer.custId, mArrayList[position])
        findNavController().navigate(action)
    }

    //Navigate to edit
    override fun onEditClick(position: Int) {
        countItemClick()
        // The !! assumes a real order at this position, not the placeholder.
        val order = mArrayList[position]!!
        // The order type decides the gender passed on: pant-shirt orders count as male, every
        // other type as female.
        val gender = if(order.orderType == Constant.CLOTH_TYPE_PANT_SHIRT) Constant.GENDER_MALE else Constant.GENDER_FEMALE
        // The Customer is built from the order's own contact fields but the id from args, and it
        // carries the order id and NAVIGATION_CUSTOMER_DETAILS for the screen it opens.
        val customer = Customer(order.custName, order.custMobile, order.custEmail, "", "",
                args.customer.custId, gender ,null, order.custProfile, null, order.orderId, Constant.NAVIGATION_CUSTOMER_DETAILS)

        val action = CustomerDetailFragmentDirections.actionCustomerDetailFragmentToCustomerInformationFragment(customer, gender, mArrayList[position]!!.orderType!!)
        findNavController().navigate(action)
    }

    override fun onAmountInformationCLick(position: Int) {
        countItemClick()
        // The dialog's third argument is true only when the order's status is paid.
        OrderAmountInformationDialog.newInstance(mArrayList[position]!!.amount, mArrayList[position]?.advanceAmount, mArrayList[position]!!.status == Constant.STATUS_PAID).show(childFragmentManager, null)
    }
}
