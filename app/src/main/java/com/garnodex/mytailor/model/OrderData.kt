/*
 * Holds one order as Gson parses it from JSON, with each property bound by @SerializedName to its
 * snake_case key.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field defaults to an empty string, and amounts and dates stay text. Status and the
 * customer fields are var, so they can change after parsing. Serializable allows Java
 * serialization of the whole order.
 */
data class OrderData(@SerializedName("amount") val amount: String="",
                     @SerializedName("advance_amount") val advanceAmount: String="",
                     @SerializedName("created_date") val createdDate: String="",
                     @SerializedName("order_id") val orderId: String="",
                     @SerializedName("status") var status: String="",
                     @SerializedName("cust_id") var custId: String="",
                     @SerializedName("cust_name") var custName: String="",
                     @SerializedName("cust_email") val custEmail: String="",
                     @SerializedName("cust_profile") var custProfile: String="",
                     @SerializedName("cust_mobile") var custMobile: String="",
                     @SerializedName("order_type") val orderType: String=""): Serializable
