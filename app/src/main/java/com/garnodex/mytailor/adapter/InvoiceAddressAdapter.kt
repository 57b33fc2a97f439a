/*
 * Lists invoice addresses as swipeable rows whose surface is a radio button showing the joined
 * address. Each row's checked state comes only from the entry's isSelected flag at bind time.
 * Tapping the surface, edit or delete only reports the adapter position to the callback and
 * changes nothing here, so selection, edits and removal show up only once the list is updated and
 * the adapter is notified.
 */
package com.garnodex.mytailor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.interfaces.InvoicesCallback
import com.garnodex.mytailor.model.InvoiceAddress
import com.daimajia.swipe.SwipeLayout
import java.util.ArrayList

class InvoiceAddressAdapter(
    val mContext: Context,
    val mArrayList: ArrayList<InvoiceAddress>,
    val callback: InvoicesCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radioInvoiceAddress: AppCompatRadioButton = itemView.findViewById(R.id.radioInvoiceAddress)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipeLayout)
        val txtDelete: View = itemView.findViewById(R.id.txtDelete)
        val txtEdit: View = itemView.findViewById(R.id.txtEdit)


        init {
            // The swipe layout is closed before the callback, so the revealed actions are not left
            // open on a row that the callback may edit, remove or rebind.
            txtDelete.setOnClickListener {
                swipeLayout.close()
                callback.onDeleteInvoice(adapterPosition)
            }

            txtEdit.setOnClickListener {
                swipeLayout.close()
                callback.onEditInvoice(adapterPosition)
            }

            swipeLayout.surfaceView.setOnClickListener {
                callback.onInvoiceSelected(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_invoice_address, parent, false))
    }

    override fun getItemCount(): Int {
        return mArrayList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val invoiceAddress = mArrayList[position]
            holder.radioInvoiceAddress.isChecked = invoiceAddress.isSelected
            // Fields are joined with bare commas and none are skipped, so shopName "A", streetName
            // "B", an empty landmart, then "D", "E", "F" give "A,B,,D,E,F".
            var text = invoiceAddress.shopName + ","
            text += invoiceAddress.streetName
            text += ","
            text += invoiceAddress.landmart
            text += ","
            text += invoiceAddress.city
            text += ","
            text += invoiceAddress.state
            text += ","
            text += invoiceAddress.pincode
            holder.radioInvoiceAddress.text = text
        }
    }
}
