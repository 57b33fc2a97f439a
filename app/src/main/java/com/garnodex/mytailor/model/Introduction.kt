/*
 * Pairs an image resource id with title and description text.
 */
package com.garnodex.mytailor.model

import java.io.Serializable

data class Introduction(
    val imageResourceId: Int,
    val title: String = "",
    val description: String = ""
) : Serializable
