/*
 * Renders an order's measurements as a sectioned RecyclerView list built from one mixed list:
 * Measurement entries become measurement rows and every other entry becomes a header.
 * getItemViewType classifies each entry by its type, onCreateViewHolder inflates the layout for
 * that kind, and onBindViewHolder casts the entry back to fill the row. Because of that cast, each
 * non-Measurement entry must be a String.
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
import com.garnodex.mytailor.model.Measurement
import java.util.ArrayList

class OrderDetailsAdapter(
    val mContext: Context,
    val mArrayList: ArrayList<Any>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgMeasurementType: ImageView = itemView.findViewById(R.id.imgMeasurementType)
        val txtMeasurementTitle: AppCompatTextView = itemView.findViewById(R.id.txtMeasurementTitle)
        val txtMeasurement: AppCompatTextView = itemView.findViewById(R.id.txtMeasurement)
    }

    inner class MyHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtHeader: AppCompatTextView = itemView.findViewById(R.id.txtHeader)
    }

    val ITEM_VIEW_TYPE_HEADER = 1
    val ITEM_VIEW_TYPE_CONTENT = 2

    // Measurements are content rows; any other entry is a header title.
    override fun getItemViewType(position: Int): Int {
        return if (mArrayList[position] is Measurement) {
            ITEM_VIEW_TYPE_CONTENT
        } else {
            ITEM_VIEW_TYPE_HEADER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_VIEW_TYPE_CONTENT) {
            MyViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_order_details,
                    parent,
                    false
                )
            )
        } else {
            MyHeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_order_detail_header,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return mArrayList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val measurement = mArrayList[position] as Measurement
            // An image id of -1 hides the icon. VISIBLE is set explicitly in the other branch
            // because a recycled holder may still carry GONE from an earlier row.
            if (measurement.measurementImageResourceId == -1) {
                holder.imgMeasurementType.visibility = View.GONE
            } else {
                holder.imgMeasurementType.visibility = View.VISIBLE
                holder.imgMeasurementType.setImageResource(measurement.measurementImageResourceId)
            }
            holder.txtMeasurementTitle.text = measurement.title
            // The value text is chosen in order: a blank value shows "  -  "; a row whose title
            // equals the front string shows its value as it is; any other value, such as "32", is
            // passed as the argument of the inch_place_holder format string.
            if (measurement.measurement.isBlank()) {
                holder.txtMeasurement.text = "  -  "
            } else if (measurement.title == mContext.getString(R.string.front)) {
                holder.txtMeasurement.text = measurement.measurement
            } else {
                holder.txtMeasurement.text =
                    mContext.getString(R.string.inch_place_holder, measurement.measurement)
            }
        } else if (holder is MyHeaderViewHolder) {
            // A header row shows only its title, taken directly from the String entry.
            val header = mArrayList[position] as String
            holder.txtHeader.text = header
        }
    }
}
