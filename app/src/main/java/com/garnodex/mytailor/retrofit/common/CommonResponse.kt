/*
 * Generic envelope that Gson fills from each server reply: a status string, an optional message
 * read from ResponseMessage, the typed payload, and total_page, which defaults to 0.
 */
package com.garnodex.mytailor.retrofit.common

import com.google.gson.annotations.SerializedName

data class CommonResponse<T>(val status: String,
                             @SerializedName("ResponseMessage") val message: String?,
                             val data: T,
                             @SerializedName("total_page") val totalPage: Int = 0)
