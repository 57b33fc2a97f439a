package com.garnodex.mytailor.interfaces

//A callback to intimate dialog button click events
interface AlertMessageCallback {
    /**
     * Both methods are abstract, so every implementer must handle both buttons.
     */
    fun onPositiveButtonClick()
    fun onNegativeButtonClick()
}
