/*
 * Pairs an image resource id with a title and measurement text.
 */
package com.garnodex.mytailor.model

data class Measurement(val measurementImageResourceId: Int,val title: String,val measurement: String)
