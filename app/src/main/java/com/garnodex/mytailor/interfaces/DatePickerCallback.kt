package com.garnodex.mytailor.interfaces

import java.util.Calendar

//A callback to intimate date selection from DatePicker
interface DatePickerCallback {
    /**
     * requestCode lets one implementer tell several date pickers apart.
     */
    fun onDateSelected(calendar: Calendar, requestCode: Int)
}
