/*
 * Dialog that shows an order's total, advance and pending amounts. newInstance stores them in the
 * fragment arguments, so they survive recreation. onCreate reads them back, and bindViews runs
 * from onViewCreated to format the three prices. A delivered order hides the pending row.
 */
package com.garnodex.mytailor.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseDialog
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.util.Utils

class OrderAmountInformationDialog : BaseDialog() , View.OnClickListener {

    /**
     * These keys are instance properties, so newInstance reads them through the new instance
     * before it fills the Bundle.
     */
    private val ARG_AMOUNT = "arg_amount"
    private val ARG_ADVANCE_AMOUNT = "arg_advance_amount"
    private val ARG_IS_ORDER_DELIVERED = "arg_is_order_delivered"

    private var amount: String? = null
    private var advanceAmount: String? = null
    private var isOrderDelivered = false

    companion object {
        @JvmStatic
        fun newInstance(
            amount: String,
            advanceAmount: String?,
            isOrderDelivered: Boolean
        ): OrderAmountInformationDialog {
            val frag = OrderAmountInformationDialog()
            val args = Bundle()
            args.putString(frag.ARG_AMOUNT, amount)
            args.putString(frag.ARG_ADVANCE_AMOUNT, advanceAmount)
            args.putBoolean(frag.ARG_IS_ORDER_DELIVERED, isOrderDelivered)
            frag.arguments = args
            return frag
        }
    }

    /**
     * With no arguments the fields keep null and false, so every amount shows as 0.00.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        if (null != bundle) {
            amount = bundle.getString(ARG_AMOUNT)
            advanceAmount = bundle.getString(ARG_ADVANCE_AMOUNT)
            isOrderDelivered = bundle.getBoolean(ARG_IS_ORDER_DELIVERED)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_order_amount_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        requireView().findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener(this)
        // Missing or non-numeric text becomes 0. For "1500" and "500.5" the rows read 1500.00,
        // 500.50 and 999.50, and an advance above the total gives a negative pending value.
        val price = amount?.toFloatOrNull() ?: 0.0F
        val advancePrice = advanceAmount?.toFloatOrNull() ?: 0.0F
        // String.format uses the default locale, so the decimal separator may be a comma.
        requireView().findViewById<MyTextView>(R.id.txtTotalAmount).text =
            Utils.getPriceWithPlaceHolder(
                mContext,
                String.format("%.2f", price)
            )

        requireView().findViewById<MyTextView>(R.id.txtAdvanceAmount).text =
            Utils.getPriceWithPlaceHolder(
                mContext,
                String.format("%.2f", advancePrice)
            )

        requireView().findViewById<MyTextView>(R.id.txtPendingAmount).text =
            Utils.getPriceWithPlaceHolder(
                mContext,
                String.format("%.2f", price - advancePrice)
            )

        if (isOrderDelivered) {
            // The pending row stays visible unless the order is delivered; nothing here shows it
            // again once it is hidden.
            requireView().findViewById<LinearLayout>(R.id.llPendingOrder).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // The close icon is the only view in this dialog that has a listener.
        if (v == requireView().findViewById<AppCompatImageView>(R.id.imgClose))
            dismiss()
    }
}
