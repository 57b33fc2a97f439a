/*
 * Shows a list of orders in a RecyclerView, where a null entry in the backing list stands for a
 * loading row and every other entry is an order drawn as a swipeable card. onBindViewHolder fills
 * each card from the OrderData at its position: customer name, formatted date, cloth type label
 * and icon, order number, amount, and a paid or pending status. Taps on a card go to the
 * OrdersClickCallback with the row's adapter position, so the callback must look the order up in
 * the same list. The adapter keeps the list it was given rather than a copy, so the caller must
 * notify it after changing that list.
 */
package com.garnodex.mytailor.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garnodex.mytailor.R
import com.garnodex.mytailor.interfaces.OrdersClickCallback
import com.garnodex.mytailor.model.OrderData
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.DateFormatter
import com.garnodex.mytailor.util.Utils
import com.daimajia.swipe.SwipeLayout

/**
 * A non-blank customerName overrides every order's own name, showFirstDivider shows a divider
 * above the first row only, and isFromInvoicePage hides the edit action on every card.
 */
class CustomerOrdersAdapter(val mContext: Context, val customerName: String, val showFirstDivider: Boolean = false, val isFromInvoicePage: Boolean = false, val mArrayList: ArrayList<OrderData?>, val callback: OrdersClickCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val VIEW_TYPE_CONTENT = 1
    val VIEW_TYPE_PROGRESS = 2

    override fun getItemViewType(position: Int): Int {
        // A null item maps to the progress type, so a list of [order, order, null] yields content,
        // content, progress; onBindViewHolder leaves progress rows untouched.
        return if (mArrayList[position] == null) VIEW_TYPE_PROGRESS else VIEW_TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_CONTENT) {
            MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_orders, parent, false))
        } else {
            MyProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return mArrayList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            // Only content holders reach this point, and they are created only for non-null items,
            // so the non-null assertion holds as long as the list has not changed since the view
            // type was chosen.
            with(mArrayList[position]!!) {
                if (customerName.isBlank()) {
                    holder.txtCustomerName.text = custName
                } else {
                    holder.txtCustomerName.text = customerName
                }

                if (isFromInvoicePage) {
                    holder.txtEdit.visibility = View.GONE
                } else {
                    holder.txtEdit.visibility = View.VISIBLE
                }

                holder.txtDate.text = DateFormatter.formatDate(createdDate, Constant.DATE_FORMATE)
                // The icon is made visible before the when because the fallback branch hides it,
                // and a recycled holder could still be hidden from an earlier order.
                holder.imgClothType.visibility = View.VISIBLE

                when (orderType) {
                    Constant.CLOTH_TYPE_PANT_SHIRT -> {
                        holder.txtClothType.text = mContext.getString(R.string.pant_shirt)
                        holder.imgClothType.setImageResource(R.drawable.ic_pant_shirt)
                    }
                    Constant.CLOTH_TYPE_BLOUSE -> {
                        holder.txtClothType.text = mContext.getString(R.string.blouse)
                        holder.imgClothType.setImageResource(R.drawable.ic_blouse)
                    }
                    Constant.CLOTH_TYPE_DRESS_KURTI -> {
                        holder.txtClothType.text = mContext.getString(R.string.dress_kurti)
                        holder.imgClothType.setImageResource(R.drawable.ic_dress)
                    }
                    Constant.CLOTH_TYPE_GOWN -> {
                        holder.txtClothType.text = mContext.getString(R.string.gown)
                        holder.imgClothType.setImageResource(R.drawable.gown)
                    }
                    Constant.CLOTH_TYPE_LAHENGA_CHOLI -> {
                        holder.txtClothType.text = mContext.getString(R.string.lahenga)
                        holder.imgClothType.setImageResource(R.drawable.ic_lahenga)
                    }
                    else -> {
                        // An unknown order type gets an empty label and no icon rather than a
                        // default type.
                        holder.txtClothType.text = ""
                        holder.imgClothType.visibility = View.GONE
                    }
                }

                holder.txtOrderNumber.text = mContext.getString(R.string.hash_place_holder, orderId)
                holder.txtOrderAmount.text = Utils.getPriceWithPlaceHolder(mContext, amount)

                // Only STATUS_PAID reads as delivered; any other status value, including an
                // unexpected one, shows as pending.
                holder.txtOrderStatus.text = when(status == Constant.STATUS_PAID) {
                    true -> mContext.getString(R.string.delivered)
                    false -> mContext.getString(R.string.pending)
                }

                when(status == Constant.STATUS_PAID) {
                    // Clearing the tint leaves the background's own colour for paid orders, while
                    // pending orders are tinted orange.
                    true -> holder.txtOrderStatus.backgroundTintList = null
                    false -> holder.txtOrderStatus.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorOrange))
                }

                // With showFirstDivider set, the divider shows on the row at position 0 only;
                // every other row hides it, which also resets recycled holders.
                holder.firstDivider.visibility = when(showFirstDivider && position == 0) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

                // Paid orders cannot be swiped, so the swipe layout's hidden content cannot be
                // revealed for them.
                holder.swipeLayout.isSwipeEnabled = status != Constant.STATUS_PAID
            }
        }
    }

    /**
     * Listeners are attached once per holder rather than on every bind, and each reads
     * adapterPosition at click time, so the callback gets the row's current position even after
     * rows shift. It can get NO_POSITION (-1) if the row is being removed.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCustomerName: TextView = itemView.findViewById(com.tailor.mytailor.R.id.txtCustomerName)
        val txtDate: TextView = itemView.findViewById(com.tailor.mytailor.R.id.txtDate)
        val txtClothType: TextView = itemView.findViewById(com.tailor.mytailor.R.id.txtClothType)
        val imgClothType: ImageView = itemView.findViewById(com.tailor.mytailor.R.id.imgClothType)
        val txtOrderNumber: TextView = itemView.findViewById(com.tailor.mytailor.R.id.txtOrderNumber)
        val txtOrderAmount: TextView = itemView.findViewById(com.tailor.mytailor.R.id.txtOrderAmount)
        val txtOrderStatus: TextView = itemView.findViewById(com.tailor.mytailor.R.id.txtOrderStatus)
        val txtDelivered: TextView = itemView.findViewById(R.id.txtDelivered)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipeLayout)
        val firstDivider: View = itemView.findViewById(R.id.firstDivider)
        val txtEdit: View = itemView.findViewById(R.id.txtEdit)
        val llGenerateBill: View = itemView.findViewById(com.tailor.mytailor.R.id.llGenerateBill)

        init {
            swipeLayout.surfaceView.setOnClickListener {
                callback.onItemClick(adapterPosition)
            }

            llGenerateBill.setOnClickListener {
                callback.onGenerateBillClick(adapterPosition)
            }

            txtEdit.setOnClickListener {
                callback.onEditClick(adapterPosition)
            }

            txtOrderAmount.setOnClickListener {
                callback.onAmountInformationCLick(adapterPosition)
            }

            txtDelivered.setOnClickListener {
                // The swipe is closed before the callback runs, so the card returns to its resting
                // state whatever the callback then does.
                swipeLayout.close()
                callback.onDeliveredClick(adapterPosition)
            }
        }
    }

    /**
     * Used for null items; it has no views to bind, and its content comes from the inflated
     * progress layout.
     */
    inner class MyProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
