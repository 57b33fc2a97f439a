/*
 * Shows a customer list in a RecyclerView where a null entry in the backing list becomes a loading
 * row instead of a customer card. getItemViewType picks the row kind from the entry,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only customer rows.
 * Taps on a row or on its delete view are passed to the callback as adapter positions, so the
 * caller owns the list and every change to it.
 */
package com.garnodex.mytailor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.interfaces.CustomersClickCallback
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.util.Utils
import java.util.ArrayList

class CustomersAdapter(
    val mContext: Context,
    val mArrayList: ArrayList<Customer?>,
    val callback: CustomersClickCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Click listeners are attached once per holder in init and read adapterPosition at click time,
     * so a recycled holder reports the row it currently shows; while a row is being removed this
     * can be RecyclerView.NO_POSITION (-1).
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCustomerName: AppCompatTextView = itemView.findViewById(R.id.txtCustomerName)
        val txtPhone: AppCompatTextView = itemView.findViewById(R.id.txtPhone)
        val txtEmail: AppCompatTextView = itemView.findViewById(R.id.txtEmail)
        val imgDelete: View = itemView.findViewById(R.id.imgDelete)
        val imgCustomer: ImageView = itemView.findViewById(R.id.imgCustomer)

        init {
            imgDelete.setOnClickListener {
                callback.onDeleteClick(adapterPosition)
            }
            itemView.setOnClickListener {
                callback.onItemClick(adapterPosition)
            }
        }
    }

    inner class MyProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val VIEW_TYPE_CONTENT = 1
    val VIEW_TYPE_PROGRESS = 2

    // A null entry stands for the loading row.
    override fun getItemViewType(position: Int): Int {
        return if (mArrayList[position] == null) VIEW_TYPE_PROGRESS else VIEW_TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_CONTENT) {
            MyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_customer, parent, false)
            )
        } else {
            MyProgressViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return mArrayList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            // The !! relies on getItemViewType: only non-null entries get a MyViewHolder, and the
            // loading row needs no binding.
            val customer = mArrayList[position]!!
            holder.txtCustomerName.text = customer.custName
            holder.txtPhone.text = customer.custMobile
            // A blank email, such as "" or "  ", shows as "-" so the email line never looks empty.
            holder.txtEmail.text = if (customer.custEmail.isBlank()) "-" else customer.custEmail
            Utils.loadProfilePicture(mContext, customer.custProfile, holder.imgCustomer)
        }
    }
}
