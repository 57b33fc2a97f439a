package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

//A data class that holds the customer address data
data class CustomerAddress(
    @SerializedName("cust_address")
    val custAddress: String = "",
    @SerializedName("cust_city")
    val custCity: String = "",
    @SerializedName("cust_id")
    val custId: String = ""
)
