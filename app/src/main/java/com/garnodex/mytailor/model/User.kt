/*
 * Holds one user's account record as returned by the login, social login, registration and
 * profile-edit calls, with Gson mapping each snake_case JSON key to a camel-case property.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a field the server leaves out keeps its default, and
 * notificationStatus starts as "1".
 */
data class User(
    @SerializedName("city")
    val city: String = "",
    @SerializedName("device_token")
    val deviceToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("first_name")
    val firstName: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("profile_picture")
    val profilePicture: String = "",
    @SerializedName("notification_status")
    val notificationStatus: String = "1"
)
