package com.garnodex.mytailor.interfaces

//A callback to intimate a successful user subscription
interface UserSubscriptionCallback {
    /**
     * Only success is reported; no failure method exists here.
     */
    fun onUserSubscriptionSuccess()
}
