/*
 * Lists the current user's invoice addresses fetched from the server and lets the user select,
 * edit, delete or add one. bindViews connects the adapter to mArrayList and starts the load.
 * callAPI and callAPIDeleteInvoice run their requests on the io scheduler and pass the results, on
 * the main thread, to handleResponse and handleDeleteInvoiceResponse, which change mArrayList in
 * place and notify the adapter. previousPosition holds the selected row's index across loads,
 * selections and deletes, and -1 means no row is selected. When the fragment was opened with order
 * data, picking an address moves on to the customer address screen, and a one-time animated hint
 * is shown over a non-empty list until it is tapped.
 */
package com.garnodex.mytailor.fragments

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garnodex.mytailor.R
import com.garnodex.mytailor.adapter.InvoiceAddressAdapter
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.interfaces.InvoicesCallback
import com.garnodex.mytailor.model.InvoiceAddress
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import retrofit2.Response

/**
 * Serves as the adapter's InvoicesCallback, so row actions arrive as positions into mArrayList,
 * and as the click listener for the hint view.
 */
class InvoiceAddressFragment : BaseFragment(), InvoicesCallback, View.OnClickListener {

    /**
     * Set in bindViews before the list is shown, so the adapter callbacks that use it always come
     * after it exists.
     */
    lateinit var mAdapter: InvoiceAddressAdapter
    val args by navArgs<InvoiceAddressFragmentArgs>()
    /**
     * Handed to the adapter in bindViews and afterwards only changed in place, with a notify call
     * after each change.
     */
    val mArrayList = ArrayList<InvoiceAddress>()
    /**
     * Used as the group, item id and order of the single menu entry, and matched against itemId in
     * onOptionsItemSelected.
     */
    val MENU_ADD_INVOICE = 1
    /**
     * Index of the selected row in mArrayList, or -1 when no row is selected.
     */
    var previousPosition = -1

    /**
     * Kept so the running hint animation can be cancelled on tap, before a new hint starts, or
     * when the view is destroyed.
     */
    var animator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the framework does not call onCreateOptionsMenu, and the add entry never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invoice_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    /**
     * Builds a new adapter over the same mArrayList on each view creation and then fetches, so
     * returning to this screen reloads the list.
     */
    override fun bindViews() {
        requireView().findViewById<LinearLayout>(R.id.llSuggestion).setOnClickListener(this)
        mAdapter = InvoiceAddressAdapter(mContext, mArrayList, this)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }
        callAPI()
    }

    override fun onEditInvoice(position: Int) {
        // Opens the add/edit screen in edit mode, passing the row's InvoiceAddress object as the
        // argument.
        val action =
            InvoiceAddressFragmentDirections.actionInvoiceAddressFragmentToAddInvoiceAddressFragment(
                getString(R.string.edit_invoice_address), mArrayList[position]
            )
        findNavController().navigate(action)
    }

    override fun onDeleteInvoice(position: Int) {
        countItemClick()
        AlertMessage.showMessage(
            mContext,
            getString(R.string.delete_invoice_confirmation),
            getString(R.string.yes),
            getString(R.string.no),
            object : AlertMessageCallback() {
                override fun onPositiveButtonClick() {
                    super.onPositiveButtonClick()
                    // Uses the position captured when delete was tapped, both for the address id
                    // here and for removeAt after the server replies.
                    callAPIDeleteInvoice(mArrayList[position].id, position)
                }
            })
    }

    override fun onInvoiceSelected(position: Int) {
        // Example: with row 2 selected, tapping row 5 unmarks row 2, marks row 5 and sets
        // previousPosition to 5, while tapping row 2 again only re-marks it.
        if (previousPosition != -1 && previousPosition != position) {
            mArrayList[previousPosition].isSelected = false
            mAdapter.notifyItemChanged(previousPosition)
        }
        previousPosition = position
        mArrayList[position].isSelected = true
        mAdapter.notifyItemChanged(previousPosition)

        // Without order data the tap only moves the highlight; with it, navigation also carries
        // custId, the order id and the chosen address id.
        if (args.orderData != null) {
            // Opened for an order: continue to the customer address screen with the chosen invoice address
            val action =
                InvoiceAddressFragmentDirections.actionInvoiceAddressFragmentToCustomerAddressFragment(
                    args.custId, args.orderData!!.orderId,
                    mArrayList[position].id,
                )
            findNavController().navigate(action)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(MENU_ADD_INVOICE, MENU_ADD_INVOICE, MENU_ADD_INVOICE, getString(R.string.add_invoice_address))
            .apply {
                setIcon(R.drawable.ic_add_black_24dp)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ADD_INVOICE) {
            // Passing null as the address opens the same add/edit screen in add mode, under the
            // add title.
            val action =
                InvoiceAddressFragmentDirections.actionInvoiceAddressFragmentToAddInvoiceAddressFragment(
                    getString(R.string.add_invoice_address), null
                )
            findNavController().navigate(action)
        }
        // The base result is returned even after the add entry was handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun callAPI() {
        // Without a connection only an alert is shown, and the list keeps whatever it already
        // held.
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val params: HashMap<String, Any> = HashMap()
            params["user_id"] = userId
            // Stored in disposable, the same field the delete request writes, so a later request
            // replaces the reference to the earlier one.
            disposable = APIClient.getClient().getInvoiceAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    hideProgressBar()
                    handleResponse(it)
                }, Consumer {
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                })
        } else {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.internet_not_connected)
            )
        }
    }

    /**
     * Checks run in order: missing response, then HTTP failure, then empty body, then the body's
     * status. Only a success status with non-null data replaces the list; every other case shows
     * an alert and keeps the old rows.
     */
    private fun handleResponse(response: Response<CommonResponse<ArrayList<InvoiceAddress>>>?) {
        if (response == null) {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.response_error_blank)
            )
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(
                    mContext,
                    getString(R.string.response_error_blank)
                )
            } else {
                if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                    response.body()?.data?.let {
                        mArrayList.clear()
                        mArrayList.addAll(it)
                        // With nothing selected yet, the first address becomes the default.
                        // Otherwise the old index is kept only while it still fits the new list,
                        // else the first address is selected again. An empty result leaves
                        // nothing selected.
                        if (previousPosition >= mArrayList.size) previousPosition = -1
                        if (mArrayList.isNotEmpty() && previousPosition == -1) {
                            previousPosition = 0
                            mArrayList[0].isSelected = true
                        } else if (previousPosition != -1 && previousPosition < mArrayList.size) {
                            mArrayList[previousPosition].isSelected = true
                        }
                        // A full refresh is used because the load can change both the length and
                        // the contents of the list.
                        mAdapter.notifyDataSetChanged()
                    }
                } else {
                    // Plain let, not ?.let, runs even for a null message, so a null or blank
                    // message falls back to the generic text.
                    val message = response.body()?.message.let {
                        if (it.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else it
                    }
                    AlertMessage.showMessage(mContext, message)
                }
            }
        } else {
            // For an unsuccessful HTTP status, the response's status message is shown as it is.
            AlertMessage.showMessage(
                mContext,
                response.message()
            )
        }
        // Runs after every branch, so even a failed reload shows the hint when rows from an
        // earlier load remain.
        if (mArrayList.size > 0) {
            showSuggestion()
        }
    }


    /**
     * Api call Delete invoice address
     */
    private fun callAPIDeleteInvoice(addressId: String, position: Int) {
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val params: HashMap<String, Any> = HashMap()
            params["user_id"] = userId
            params["address_id"] = addressId

            disposable = APIClient.getClient().deleteInvoiceAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    hideProgressBar()
                    handleDeleteInvoiceResponse(it, position)
                }, Consumer {
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                })
        } else {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.internet_not_connected)
            )
        }
    }

    /**
     * Removes the row locally only after the server reports success, then shifts previousPosition
     * to keep pointing at the same address.
     */
    private fun handleDeleteInvoiceResponse(response: Response<CommonResponse<Any>>?, position: Int) {
        if (response == null) {
            AlertMessage.showMessage(
                mContext,
                getString(R.string.response_error_blank)
            )
            return
        }
        if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(
                    mContext,
                    getString(R.string.response_error_blank)
                )
            } else {
                if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                    mArrayList.removeAt(position)
                    mAdapter.notifyItemRemoved(position)
                    // Example: with row 3 selected, deleting row 1 moves the selection index to 2,
                    // deleting row 3 leaves nothing selected, and deleting row 5 keeps it at 3.
                    if (previousPosition == position) {
                        previousPosition = -1
                    } else if (previousPosition > position) {
                        previousPosition--
                    }
                } else {
                    val message = response.body()?.message.let {
                        if (it.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else it
                    }
                    AlertMessage.showMessage(mContext, message)
                }
            }
        } else {
            AlertMessage.showMessage(
                mContext,
                response.message()
            )
        }
    }

    override fun onClick(view: View?) {
        countItemClick()
        // Matches the clicked view by equality against the hint view; any other view only gets the
        // click counted.
        when (view) {
            requireView().findViewById<LinearLayout>(R.id.llSuggestion) -> {
                animator?.cancel()
                requireView().findViewById<LinearLayout>(R.id.llSuggestion).visibility = View.GONE
                // Saving this flag makes showSuggestion return early on every later load.
                preferenceManager.setBoolean(PreferenceManager.IS_ADDRESS_SUGGESTION_SHOWN, true)
            }
        }
    }

    private fun showSuggestion() {
        if (preferenceManager.getBoolean(PreferenceManager.IS_ADDRESS_SUGGESTION_SHOWN)) {
            return
        }

        requireView().findViewById<LinearLayout>(R.id.llSuggestion).visibility = View.VISIBLE
        // After 500 ms, the hand image slides 200 px left over 800 ms, then restarts from its
        // original place. It loops until cancelled in onClick, by the next reload's hint or in
        // onDestroyView.
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.imgHand),
            "translationX", -200f
        ).apply {
            startDelay = 500
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            duration = 800
            start()
        }
    }

    override fun onDestroyView() {
        // Cancelled before the view is torn down so the endlessly repeating animation does not
        // keep running on the detached ImageView.
        animator?.cancel()
        super.onDestroyView()
    }
}
