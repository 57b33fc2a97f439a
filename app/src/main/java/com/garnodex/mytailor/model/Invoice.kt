/*
 * Maps an invoice response's status, message and PDF URL from JSON.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

data class Invoice(
    val status: String,
    @SerializedName("ResponseMessage") val message: String?,
    @SerializedName("pdf_url") val pdfUrl: String = ""
)
