package com.garnodex.mytailor.interfaces

//A callback to intimate the OK button click of the reminders dialog
interface ReminderDialogClickCallback {
    /**
     * Only the OK button is reported; this interface has no cancel event.
     */
    fun onRemindersOKButtonClick()
}
