package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//A data class that holds the customer data
data class Customer(
    @SerializedName("cust_name")
    val custName: String = "",
    @SerializedName("cust_mobile")
    val custMobile: String = "",
    @SerializedName("cust_email")
    val custEmail: String = "",
    @SerializedName("cust_address")
    val custAddress: String = "",
    @SerializedName("cust_city")
    val custCity: String = "",
    @SerializedName("cust_id")
    val custId: String = "",
    @SerializedName("gender")
    val gender: String="",
    @SerializedName("order_data")
    val orderData: ArrayList<CustomerMeasurement>? = null,
    @SerializedName("cust_profile")
    val custProfile: String="",
    var localProfliePicPath: String? = null,
    var orderId: String? = null,
    var navigationTo: String? = null
) : Serializable
