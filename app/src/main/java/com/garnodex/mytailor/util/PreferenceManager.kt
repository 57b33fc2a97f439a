/*
 * Wraps the app's private "MyTailor" SharedPreferences file with typed getters and setters, so
 * every instance reads and writes the same store. Setters save through apply(), which updates the
 * in-memory values at once and writes to disk in the background. The user object is kept as one
 * Gson JSON string, and the companion holds the key names that other code passes in.
 */
package com.garnodex.mytailor.util

import android.content.Context
import android.content.SharedPreferences

import com.garnodex.mytailor.model.User
import com.google.gson.Gson

class PreferenceManager(mContext: Context) {

    internal var mPreferenceManager: SharedPreferences = mContext.getSharedPreferences("MyTailor", Context.MODE_PRIVATE)

    fun setBoolean(key: String, value: Boolean) {
        mPreferenceManager.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        // A missing key reads as false, so flags start off until set.
        return mPreferenceManager.getBoolean(key, false)
    }

    fun setInt(key: String, value: Int) {
        mPreferenceManager.edit().putInt(key, value).apply()
    }

    fun getInt(key: String): Int {
        // Returns -1 when the key is absent, so callers can tell an unset value from a stored
        // zero.
        return mPreferenceManager.getInt(key, -1)
    }

    fun setString(key: String, value: String) {
        mPreferenceManager.edit().putString(key, value).apply()
    }

    fun getString(key: String): String {
        return mPreferenceManager.getString(key, "") ?: ""
    }

    fun getString(key: String, defaultValue: String): String {
        return mPreferenceManager.getString(key, defaultValue) ?: defaultValue
    }

    fun getLanguage (): String {
        // Falls back to English when no language has been saved.
        return mPreferenceManager.getString(LANGUAGE, Constant.LANGUAGE_ENGLISH) ?: Constant.LANGUAGE_ENGLISH
    }

    fun setUser(user: User) {
        mPreferenceManager.edit().putString(USER, Gson().toJson(user)).apply()
    }

    fun getUser(): User? {
        // With no stored user the lookup yields an empty string, which Gson turns into null
        // instead of a User.
        return Gson().fromJson(mPreferenceManager.getString(USER, ""), User::class.java)
    }

    fun clear() {
        // Removes every key in the file, including the stored user, FCM token, language and
        // subscription flag.
        mPreferenceManager.edit().clear().apply()
    }

    /**
     * Stores whether the user is subscribed
     **/
    fun setSubscribed(isSubscribed: Boolean) {
        mPreferenceManager.edit().putBoolean(IS_USER_SUBSCRIBED, isSubscribed).apply()
    }

    fun isUserSubscribed(): Boolean {
        return mPreferenceManager.getBoolean(IS_USER_SUBSCRIBED, false)
    }

    companion object {

        val USER_TOKEN = "USER_TOKEN"
        val FCM_TOKEN = "FCM_TOKEN"
        val USER = "USER"
        val USER_ID = "USER_ID"
        val NOTIFICATION_STATUS = "NOTIFICATION_STATUS"
        val LANGUAGE = "LANGUAGE"
        val IS_ORDERS_SUGGESTION_SHOWN = "IS_ORDERS_SUGGESTION_SHOWN"
        val IS_ADDRESS_SUGGESTION_SHOWN = "IS_ADDRESS_SUGGESTION_SHOWN"
        /**
         * Private, so the subscription flag is reached only through setSubscribed and
         * isUserSubscribed.
         */
        private const val IS_USER_SUBSCRIBED = "is_user_subscribed"
        val SHOULD_SHOW_INTERSTITIAL_ADD = "should_show_interstitial_add"
        val SHOW_REVIEW_DIALOG = "show_review_dialog"
        val IS_REVIEW_GIVEN = "is_review_given"
        val ITEM_CLICK_COUNT = "item_click_count"
        val IS_INTRO_DONE = "is_intro_done"

    }

}
