/*
 * Wraps a response holding a status, an optional message, the parsed OrderData list and summary
 * totals, all read by Gson.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * The totals and payment figures are strings that default to empty. Serialized names must match
 * the JSON keys exactly, spelling such as panding_payment included.
 */
data class Orders(val status: String,
                  @SerializedName("ResponseMessage") val message: String?,
                  @SerializedName("data") val data:ArrayList<OrderData> = arrayListOf(),
                  @SerializedName("total_order") val totalOrder:String = "",
                  @SerializedName("total_page") val totalPage:String = "",
                  @SerializedName("panding_payment") val pendingPayment:String = "",
                  @SerializedName("rec_payment") val recPayment:String = "",
                  @SerializedName("cust_email") val custEmail:String = "",
                  @SerializedName("cust_profile") val custProfile:String = "",
                  @SerializedName("cust_mobile") val custMobile:String = ""
)
