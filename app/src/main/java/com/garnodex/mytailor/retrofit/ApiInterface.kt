package com.garnodex.mytailor.retrofit

import com.garnodex.mytailor.model.AppVersion
import com.garnodex.mytailor.model.CMS
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.CustomerAddress
import com.garnodex.mytailor.model.CustomerMeasurement
import com.garnodex.mytailor.model.CustomerOrders
import com.garnodex.mytailor.model.Dashboard
import com.garnodex.mytailor.model.Invoice
import com.garnodex.mytailor.model.InvoiceAddress
import com.garnodex.mytailor.model.Orders
import com.garnodex.mytailor.model.User
import com.garnodex.mytailor.retrofit.common.CommonResponse

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Every endpoint is a POST relative to APIConstant.BASE_URL. The request is sent only when the
 * Observable is subscribed. Because results are wrapped in Response, non-2xx statuses arrive as
 * values with an errorBody. Only network or parsing failures reach onError.
 */
interface ApiInterface {
    /**
     * With FieldMap, each map entry is sent as a URL-encoded form field, its value as toString(). A
     * null key or value makes Retrofit throw instead of sending the request.
     */
    @FormUrlEncoded
    @POST("user_login")
    fun login(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<User>>>

    @FormUrlEncoded
    @POST("social_login")
    fun socialLogin(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<User>>>

    /**
     * With PartMap, each map key becomes a multipart part name and its RequestBody becomes the
     * part content.
     */
    @Multipart
    @POST("register_add")
    fun register(@PartMap map: HashMap<String, RequestBody>): Observable<Response<CommonResponse<User>>>

    @FormUrlEncoded
    @POST("forgetPassword")
    fun forgotPassword(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("get_all_customer")
    fun getAllCustomers(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<Customer>>>>

    @FormUrlEncoded
    @POST("get_all_new_order")
    fun getAllOrdersForCustomer(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<CustomerOrders>>>>

    /**
     * This method does not use CommonResponse. It parses into its own type, the same way as
     * getDashboardDetails, getInvoice and getAppVersion.
     */
    @FormUrlEncoded
    @POST("all_new_order")
    fun getAllOrders(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<Orders>>

    @FormUrlEncoded
    @POST("order_summary")
    fun getCustomerDetails(@FieldMap map: Map<String?, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<Customer>>>>

    @FormUrlEncoded
    @POST("get_new_order_details")
    fun getOrderDetails(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<CustomerMeasurement>>>

    @FormUrlEncoded
    @POST("dashboard")
    fun getDashboardDetails(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<Dashboard>>

    /**
     * The image part may be null when the picture has not changed: Retrofit then leaves the part
     * out. The same applies to every other multipart call that takes an image.
     */
    @Multipart
    @POST("edit_profile")
    fun editProfile(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<User>>>

    @FormUrlEncoded
    @POST("change_order_status")
    fun changeOrderStatus(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST("add_customer")
    fun addCustomer(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("set_push_notification")
    fun setPushNotification(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("logout")
    fun logout(@FieldMap map: Map<String?, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any?>>>

    @FormUrlEncoded
    @POST("change_language")
    fun changeLanguage(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST("add_blouse")
    fun addBlouse(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST("add_dress_kurti")
    fun addDressKurti(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST("add_gown")
    fun addGown(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST("add_chaniya_choli")
    fun addLahengaCholi(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("ResetPasswsord")
    fun changePassword(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("order_purchase")
    fun orderPurchase(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any?>>>

    @FormUrlEncoded
    @POST("get_invoice")
    fun getInvoice(@FieldMap map: HashMap<String, String>): Observable<Response<Invoice>>

    @FormUrlEncoded
    @POST("get_cms_page")
    fun getCMSPage(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<CMS>>>

    @FormUrlEncoded
    @POST("contact_us")
    fun contactUs(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("get_version")
    fun getAppVersion(@FieldMap map: Map<String?, @JvmSuppressWildcards Any?>): Observable<Response<AppVersion>>

    @FormUrlEncoded
    @POST("get_customer_address")
    fun getCustomerAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<CustomerAddress>>>>

    /**
     * The response has the same list shape as getCustomerAddress, so one parser can handle both.
     */
    @FormUrlEncoded
    @POST("update_customer_address")
    fun updateCustomerAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<CustomerAddress>>>>

    @FormUrlEncoded
    @POST("get_invoice_address")
    fun getInvoiceAddress(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<InvoiceAddress>>>>

    @FormUrlEncoded
    @POST("add_invoice_address")
    fun addInvoiceAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("edit_invoice_address")
    fun editInvoiceAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("delete_invoice_address")
    fun deleteInvoiceAddress(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST("delete_customer")
    fun deleteCustomer(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>
}
