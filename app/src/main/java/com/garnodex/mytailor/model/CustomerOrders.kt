/*
 * Holds one customer's details along with their order list and order and page totals.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and Gson keeps these
 * defaults for any key missing from the JSON.
 */
data class CustomerOrders(
    @SerializedName("cust_address") val custAddress: String = "",
    @SerializedName("cust_id") val custId: String = "",
    @SerializedName("cust_mobile") val custMobile: String = "",
    @SerializedName("cust_name") val custName: String = "",
    @SerializedName("cust_profile") val custProfile: String = "",
    @SerializedName("order_data") val orderData: ArrayList<OrderData> = ArrayList(),
    @SerializedName("total_order") val totalOrder: Int = 0,
    @SerializedName("total_page") val totalPage: Int = 0,
    @SerializedName("order_type") val orderType: String = ""
) : Serializable
