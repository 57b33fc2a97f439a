/*
 * Carries the dashboard summary from a JSON response, with each count read as a nullable string.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

/**
 * status has no annotation, so Gson matches it by the property name itself.
 */
data class Dashboard(
    val status: String,
    @SerializedName("ResponseMessage") val message: String?,
    @SerializedName("total_order") val totalOorder: String?,
    @SerializedName("total_customer") val totalCustomer: String?,
    @SerializedName("panding_payment") val pendingPayment: String?,
    @SerializedName("rec_payment") val recPayment: String?
)
