/*
 * Declares every server endpoint the app calls as a POST, each on a path from APIConstant;
 * APIClient turns the interface into a working implementation. Form-encoded methods send a map of
 * fields, and multipart methods send a map of RequestBody parts, plus one file part where a
 * picture is involved. Most bodies are a CommonResponse wrapped around a model. Orders, dashboard,
 * invoice and app-version bodies are parsed straight into their own models.
 */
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
import com.garnodex.mytailor.retrofit.common.APIConstant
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
 * Every method returns an Observable of the raw Response. A non-2xx status therefore arrives as a
 * normal emission, and callers must check the status code themselves; only network or parsing
 * failures reach onError.
 */
interface ApiInterface {
    /**
     * With FieldMap, each map entry is sent as a URL-encoded form field, its value as toString(). A
     * null key or value makes Retrofit throw instead of sending the request.
     */
    @FormUrlEncoded
    @POST(APIConstant.API_LOGIN)
    fun login(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<User>>>

    /**
     * Takes the same field map and returns the same User shape as login; only the path differs.
     */
    @FormUrlEncoded
    @POST(APIConstant.API_SOCIAL_LOGIN)
    fun socialLogin(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<User>>>

    /**
     * Registration sends text parts only: each map entry becomes one part named by its key and
     * carries the RequestBody's own content type.
     */
    @Multipart
    @POST(APIConstant.API_REGISTER)
    fun register(@PartMap map: HashMap<String, RequestBody>): Observable<Response<CommonResponse<User>>>

    /**
     * With Any as the data type, Gson parses whatever data comes back into generic maps, lists,
     * strings, doubles or booleans rather than a model class.
     */
    @FormUrlEncoded
    @POST(APIConstant.API_FORGOT_PASSWORD)
    fun forgotPassword(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    /**
     * JvmSuppressWildcards keeps the value type as plain Object in the Java signature. Without it,
     * Kotlin emits a wildcard type, and Retrofit refuses to build the method.
     */
    @FormUrlEncoded
    @POST(APIConstant.API_GET_ALL_CUSTOMERS)
    fun getAllCustomers(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<Customer>>>>

    @FormUrlEncoded
    @POST(APIConstant.API_GET_ALL_ORDERS_FOR_CUSTOMER)
    fun getAllOrdersForCustomer(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<CustomerOrders>>>>

    /**
     * The body is parsed straight into Orders, not inside a CommonResponse, so Orders itself must
     * carry any status fields the server sends.
     */
    @FormUrlEncoded
    @POST(APIConstant.API_GET_ALL_ORDERS)
    fun getAllOrders(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<Orders>>

    @FormUrlEncoded
    @POST(APIConstant.API_GET_CUSTOMER_DETAILS)
    fun getCustomerDetails(@FieldMap map: Map<String?, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<Customer>>>>

    @FormUrlEncoded
    @POST(APIConstant.API_GET_ORDER_DETAILS)
    fun getOrderDetails(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<CustomerMeasurement>>>

    @FormUrlEncoded
    @POST(APIConstant.API_DASHBOARD)
    fun getDashboardDetails(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<Dashboard>>

    /**
     * The image part may be null when the picture has not changed: Retrofit then leaves the part
     * out. The same applies to every other multipart call that takes an image.
     */
    @Multipart
    @POST(APIConstant.API_EDIT_PROFILE)
    fun editProfile(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<User>>>

    @FormUrlEncoded
    @POST(APIConstant.API_CHANGE_ORDER_STATUS)
    fun changeOrderStatus(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST(APIConstant.API_ADD_CUSTOMER)
    fun addCustomer(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_SET_PUSH_NOTIFICATION)
    fun setPushNotification(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_LOG_OUT)
    fun logout(@FieldMap map: Map<String?, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any?>>>

    @FormUrlEncoded
    @POST(APIConstant.API_CHANGE_LANGUAGE)
    fun changeLanguage(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    /**
     * The four add-garment calls have the same shape, text parts plus an optional image, and
     * differ only in the path they post to.
     */
    @Multipart
    @POST(APIConstant.API_ADD_BLOUSE)
    fun addBlouse(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST(APIConstant.API_ADD_DRESS_KURTI)
    fun addDressKurti(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST(APIConstant.API_ADD_GOWN)
    fun addGown(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @Multipart
    @POST(APIConstant.API_ADD_CHANIYA_CHOLI)
    fun addLahengaCholi(@PartMap map: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_CHANGE_PASSWORD)
    fun changePassword(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_ORDER_PURCHASE)
    fun orderPurchase(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any?>>>

    @FormUrlEncoded
    @POST(APIConstant.API_GET_INVOICE)
    fun getInvoice(@FieldMap map: HashMap<String, String>): Observable<Response<Invoice>>

    @FormUrlEncoded
    @POST(APIConstant.API_GET_CMS_PAGE)
    fun getCMSPage(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<CMS>>>

    @FormUrlEncoded
    @POST(APIConstant.API_CONTACT_US)
    fun contactUs(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_GET_VERSION)
    fun getAppVersion(@FieldMap map: Map<String?, @JvmSuppressWildcards Any?>): Observable<Response<AppVersion>>

    @FormUrlEncoded
    @POST(APIConstant.API_GET_CUSTOMER_ADDRESS)
    fun getCustomerAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<CustomerAddress>>>>

    /**
     * Returns the address list in the same type as getCustomerAddress, so one model class reads
     * both responses.
     */
    @FormUrlEncoded
    @POST(APIConstant.API_UPDATE_CUSTOMER_ADDRESS)
    fun updateCustomerAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<ArrayList<CustomerAddress>>>>

    /**
     * Of the invoice-address calls, only this one parses its data into a model; add, edit and
     * delete return untyped data.
     */
    @FormUrlEncoded
    @POST(APIConstant.API_GET_INVOICE_ADDRESS)
    fun getInvoiceAddress(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<ArrayList<InvoiceAddress>>>>

    @FormUrlEncoded
    @POST(APIConstant.API_ADD_INVOICE_ADDRESS)
    fun addInvoiceAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_EDIT_INVOICE_ADDRESS)
    fun editInvoiceAddress(@FieldMap map: HashMap<String, String>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_DELETE_INVOICE_ADDRESS)
    fun deleteInvoiceAddress(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>

    @FormUrlEncoded
    @POST(APIConstant.API_DELETE_CUSTOMER)
    fun deleteCustomer(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<CommonResponse<Any>>>
}
