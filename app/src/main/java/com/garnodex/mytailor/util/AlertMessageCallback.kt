package com.garnodex.mytailor.util

/**
 * Callback with empty defaults, so only the needed button handlers have to be overridden.
 */
abstract class AlertMessageCallback : com.garnodex.mytailor.interfaces.AlertMessageCallback {
    /**
     * Empty, so a click on either button just closes the dialog.
     */
    override fun onPositiveButtonClick() {

    }

    override fun onNegativeButtonClick() {

    }
}
