/*
 * Holds a named content entry with its ID and slug, mapped by Gson from JSON keys.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

data class CMS(
    @SerializedName("content")
    val content: String = "",
    @SerializedName("ID")
    val iD: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("slug")
    val slug: String = ""
)
