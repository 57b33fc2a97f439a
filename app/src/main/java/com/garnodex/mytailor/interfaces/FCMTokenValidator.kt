package com.garnodex.mytailor.interfaces

//A callback to notify the status of getting FCM Token
interface FCMTokenValidator {
    /**
     * Success carries the caller's requestCode; failure carries only a reason string.
     */
    fun onFCMTokenFound(requestCode: Int)
    fun onFCMTokenFailed(reason: String)
}
