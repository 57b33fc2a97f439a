/*
 * Shared values used across the app: request codes, strings compared with server fields, date
 * patterns, page size, cloth type keys, navigation source keys and a broadcast action name.
 */
package com.garnodex.mytailor.util

object Constant {

    val RC_GALLERY = 1
    val RC_CAMERA = 2

    val SUCCESS_RESPONSE = "success"
    val DEVICE_TYPE = "android"
    val DATE_FORMATE = "MMM dd, yyyy"
    /**
     * This is the pattern that DateFormatter.formatDateForAlarm parses, so an input must look like
     * 05-03-2021.
     */
    val DATE_FORMATE_DEVELRY_DATE = "dd-MM-yyyy"

    /**
     * Paid and pending statuses are the strings "1" and "0", not numbers, so they must be compared
     * as strings.
     */
    val STATUS_PAID = "1"
    val STATUS_PENDING = "0"

    val LANGUAGE_HINDI = "hi"
    val LANGUAGE_ENGLISH = "en"
    val LANGUAGE_GUJARATI = "gu"

    val GENDER_MALE = "male"
    val GENDER_FEMALE = "female"

    val PAGE_SIZE = 10


    val CLOTH_TYPE_PANT_SHIRT = "pant_shirt"
    val CLOTH_TYPE_BLOUSE = "blouse"
    val CLOTH_TYPE_DRESS_KURTI = "dress_kurti"
    val CLOTH_TYPE_GOWN = "gown"
    val CLOTH_TYPE_LAHENGA_CHOLI = "chaniya_choli"

    // navigation from
    val NAVIGATION_ORDERS = "navigation_orders"
    val NAVIGATION_CUSTOMER_DETAILS = "navigation_customer_details"

    val ITEM_COUNT_FOR_ADVERTISE = 5

    val INTENT_FILTER_REMINDER_NOTIFICATION_RECEIVED = "INTENT_FILTER_REMINDER_NOTIFICATION_RECEIVED"

}
