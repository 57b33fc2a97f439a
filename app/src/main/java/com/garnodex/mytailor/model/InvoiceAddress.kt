/*
 * Holds a customer's shop address as Gson reads it from the annotated JSON keys, and it can be
 * passed on through Java serialization.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isSelected is the only var, so it alone can change after parsing while the address fields stay
 * fixed.
 */
data class InvoiceAddress(
    @SerializedName("city") val city: String = "",
    @SerializedName("cust_id") val custId: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("landmart") val landmart: String = "",
    @SerializedName("pincode") val pincode: String = "",
    @SerializedName("shop_name") val shopName: String = "",
    @SerializedName("state") val state: String = "",
    @SerializedName("street_name") val streetName: String = "",
    @SerializedName("isSelected") var isSelected: Boolean = false
) : Serializable
