/*
 * Holds the server base address and the endpoint path segments that requests add to it. BASE_URL
 * is read once, when the object is first used: the system property wins if set, and otherwise the
 * built-in address applies. The default ends with a slash, so each segment below lands after the
 * last path part instead of replacing it.
 */
package com.garnodex.mytailor.retrofit.common

object APIConstant {

    // The system property mytailor.base_url, when set, points the app at another server, e.g. the
    // backend stand-in on this machine.
    val BASE_URL = System.getProperty("mytailor.base_url") ?: "https://api.backend.example/my_tailors/MytailorsApi/"

    /**
     * Each path is sent exactly as written, case and spelling included, so a value must match the
     * server route character for character, even where it differs from the constant's name.
     */
    const val API_REGISTER = "register_add"
    const val API_LOGIN = "user_login"
    const val API_SOCIAL_LOGIN = "social_login"
    const val API_DASHBOARD = "dashboard"

    const val API_GET_ALL_CUSTOMERS = "get_all_customer"

    const val API_GET_CUSTOMER_ADDRESS = "get_customer_address"
    const val API_UPDATE_CUSTOMER_ADDRESS = "update_customer_address"
    const val API_ADD_CUSTOMER = "add_customer"
    const val API_FORGOT_PASSWORD = "forgetPassword"
    const val API_CHANGE_PASSWORD = "ResetPasswsord"
    const val API_DELETE_CUSTOMER = "delete_customer"
    /**
     * The constant's name and its value differ: this name maps to the order_summary route.
     */
    const val API_GET_CUSTOMER_DETAILS = "order_summary"
    const val API_ADD_GOWN = "add_gown"

    const val API_ADD_CHANIYA_CHOLI = "add_chaniya_choli"
    const val API_ADD_BLOUSE = "add_blouse"
    const val API_ADD_DRESS_KURTI = "add_dress_kurti"
    const val API_ORDER_PURCHASE = "order_purchase"
    /**
     * This value and API_GET_ALL_ORDERS_FOR_CUSTOMER differ only by the get_ prefix, so pick the
     * constant by its value.
     */
    const val API_GET_ALL_ORDERS = "all_new_order"
    const val API_GET_ALL_ORDERS_FOR_CUSTOMER = "get_all_new_order"
    const val API_GET_ORDER_DETAILS = "get_new_order_details"
    const val API_EDIT_PROFILE = "edit_profile"
    const val API_GET_CMS_PAGE = "get_cms_page"
    const val API_CHANGE_LANGUAGE = "change_language"
    const val API_CONTACT_US = "contact_us"
    const val API_SET_PUSH_NOTIFICATION = "set_push_notification"
    const val API_LOG_OUT = "logout"
    const val API_CHANGE_ORDER_STATUS = "change_order_status"
    const val API_GET_INVOICE_ADDRESS = "get_invoice_address"
    const val API_ADD_INVOICE_ADDRESS = "add_invoice_address"
    const val API_DELETE_INVOICE_ADDRESS = "delete_invoice_address"
    const val API_EDIT_INVOICE_ADDRESS = "edit_invoice_address"
    const val API_GET_INVOICE = "get_invoice"
    const val API_GET_VERSION = "get_version"
}
