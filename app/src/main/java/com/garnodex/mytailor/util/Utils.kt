/*
 * Stateless helpers shared across screens: network and input checks, toasts and keyboard hiding,
 * Glide image loading, multipart request building for uploads, locale switching, price formatting
 * and FCM token retrieval. validateFCMToken is the one asynchronous path: it reads the cached
 * token through PreferenceManager, fetches one from Firebase only when none is stored, saves it,
 * and then reports through the FCMTokenValidator callback. getTemporaryFile always returns the
 * same path, which is why loadFile keys the Glide cache on the file's modification time.
 */
package com.garnodex.mytailor.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.garnodex.mytailor.R
import com.garnodex.mytailor.interfaces.FCMTokenValidator
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.io.File
import java.util.Currency
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object Utils {

    fun isConnectedToIntenet(mContext: Context?): Boolean {
        val mConnectivityManager = mContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val mNetworkInfo = mConnectivityManager?.activeNetworkInfo
        // A null context or no active network both give false; a connection still being set up
        // counts as connected.
        return mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting
    }

    fun showToast(mContext: Context?, message: String?) {
        if (mContext != null && message != null)
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    fun getTemporaryFile(mContext: Context): File {

        // Uses the app-specific external Pictures directory; mkdirs does nothing when the
        // directory already exists.
        var file = File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.toString())
        file.mkdirs()

        // The name is fixed, so every call returns the same path and a new picture overwrites the
        // previous one.
        file = File(file.absolutePath, "temp.jpg")
        return file
    }

    fun loadFile(mContext: Context, file: File, imageView: ImageView) {
        val options = RequestOptions()
            .signature(ObjectKey(file.lastModified()))
        Glide.with(mContext)
                .load(file)
                .apply(options)
                .into(imageView)
    }

    fun loadPicture(mContext: Context, imageUrl: String, imageView: ImageView) {
        val options = RequestOptions()
            .placeholder(R.drawable.ic_placeholder)

        Glide.with(mContext)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
    }

    fun loadProfilePicture(mContext: Context, imageUrl: String, imageView: ImageView) {
        val options = RequestOptions()
            .placeholder(R.drawable.userpic_ic)

        Glide.with(mContext)
            .load(imageUrl)
            .apply(options)
            .into(imageView)
    }

    fun getErrorMessage(t: Throwable): String {
        return t.message ?: t.toString()
    }

    fun isEmptyEditText(editText: EditText, errorMessage: String): Boolean {
        // Whitespace-only input counts as empty; on true the field shows the error and takes focus
        // so the caller can stop validating.
        if (editText.text.toString().isBlank()) {
            editText.error = errorMessage
            editText.requestFocus()
            return true
        }
        return false
    }

    fun hideKeyboard(mView: View?) {
        val inputManager = mView?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(mView?.windowToken, 0)
    }


    fun hideKeyboard(activity: Activity?) {
        // Any failure here, such as a missing window, is logged and ignored.
        try {
            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.hideSoftInputFromWindow(activity?.window?.decorView!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }

    fun createMulitPartFile(mContext: Context, key: String, file: File?): MultipartBody.Part? {
        if (file == null) {
            return null
        }

        // The FileProvider authority is the package name, so the manifest's provider must use that
        // authority; the content URI serves only to resolve the MIME type.
        val fileURI = FileProvider.getUriForFile(mContext, mContext.packageName, file)
        val mimeType = fileURI?.let {
            mContext.contentResolver?.getType(it)
        }
        val requestFile = RequestBody.create(MediaType.parse(mimeType!!), file)
        // Prefixing the upload name with the current time in milliseconds gives repeated uploads
        // of temp.jpg different names.
        return MultipartBody.Part.createFormData(key, "${System.currentTimeMillis()}_${file.name}", requestFile)
    }

    /**
     * Without this JVM name, the extension and createRequestBody(Any) would both compile to
     * createRequestBody(Object) and clash.
     */
    @JvmName("createRequestBodyOf")
    fun Any.createRequestBody(): RequestBody = createRequestBody(this)

    fun createRequestBody(value: Any): RequestBody {
        // Values are sent as multipart form text; non-strings go through toString, so 5 becomes
        // "5".
        return RequestBody.create(MultipartBody.FORM, if (value is String) value else value.toString())
    }

    fun opnePhoneDialer(mContext: Context, phoneNumber: String?) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        try {
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.message?.let { message ->
                AlertMessage.showMessage(mContext, message)
            }
        }
    }

    fun changeLocale(res: Resources, languageCode: String) {
        val metrics = res.displayMetrics
        val configuration = res.configuration
        configuration.setLocale(Locale(languageCode))
        // Changes the configuration in place, so later string lookups through these Resources use
        // the new language.
        res.updateConfiguration(configuration, metrics)
    }

    fun validateFCMToken(mContext: Context, progressBar: View?, callback: FCMTokenValidator, requestCode: Int = 1) {
        val mPreferenceManager = PreferenceManager(mContext)
        // A stored token goes straight to onFCMTokenFound with no network call; only a blank one
        // triggers a fetch.
        if (mPreferenceManager.getString(PreferenceManager.FCM_TOKEN).isBlank()) {
            progressBar?.visibility = View.VISIBLE
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    // Hidden before either outcome is reported, so the progress view does not stay
                    // visible.
                    progressBar?.visibility = View.GONE

                    if (task.isSuccessful) {
                        val newToken = task.result?.token
                        // A successful task with an empty token is still reported as a failure and
                        // nothing is stored.
                        if (newToken == null || newToken.isBlank()) {
                            callback.onFCMTokenFailed(mContext.getString(R.string.fcm_token_fetch_failed))
                            return
                        }
                        mPreferenceManager.setString(PreferenceManager.FCM_TOKEN, newToken)
                        // requestCode, 1 by default, is passed back so the caller can tell which
                        // action asked for the token.
                        callback.onFCMTokenFound(requestCode)
                    } else {
                        callback.onFCMTokenFailed(task.exception?.message ?: mContext.getString(R.string.fcm_token_fetch_failed))
                    }
                }
            })
        } else {
            callback.onFCMTokenFound(requestCode)
        }
    }

    fun getPriceWithPlaceHolder(mContext: Context, price: String?): String {
        val tm = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCodeValue = tm.networkCountryIso
        // Without a network country (no SIM, wifi only) there is no currency to look up.
        if (countryCodeValue.isNullOrEmpty()) return "$price"
        // The network country code is upper-cased into a Locale to find that country's currency,
        // e.g. "us" gives USD, so "100" becomes the USD symbol followed by 100; the symbol is
        // rendered for the default locale.
        val currency = Currency.getInstance(Locale("EN", countryCodeValue!!.toUpperCase(Locale.ENGLISH)))
        return currency.symbol + price
    }

}
