/*
 * Holds a version check reply mapped by Gson; force_update is read as an Int, not a Boolean.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

data class AppVersion(
    val status: String,
    @SerializedName("ResponseMessage")
    val message: String?,
    @SerializedName("version")
    val version: String="",
    @SerializedName("force_update")
    val forceUpdate: Int=0
)
