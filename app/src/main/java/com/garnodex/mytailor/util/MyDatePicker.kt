/*
 * Opens a DatePickerDialog preset to a given Calendar, or to today, and can block dates before a
 * lower bound. The chosen day goes to DatePickerCallback together with the request code.
 */
package com.garnodex.mytailor.util

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import com.garnodex.mytailor.interfaces.DatePickerCallback
import java.util.Calendar

object MyDatePicker {
    fun starDatePicker(mContext: Context, calendar: Calendar?, requestCode: Int?, callback: DatePickerCallback) {
        starDatePicker(mContext, calendar, null, requestCode, callback)
    }

    fun starDatePicker(mContext: Context, calendar: Calendar?, fromCalendar: Calendar?, requestCode: Int?, callback: DatePickerCallback) {

        // When a calendar is passed in, that same object is changed in onDateSet, so the caller's
        // Calendar also holds the picked date.
        val mCalendar = calendar ?: Calendar.getInstance()

        val year = mCalendar.get(Calendar.YEAR)
        val month = mCalendar.get(Calendar.MONTH)
        val day = mCalendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(mContext, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                // The time is set to 00:00:00, but milliseconds keep their earlier value. The
                // month stays zero-based, as in Calendar.
                mCalendar.set(year, month, dayOfMonth, 0, 0, 0)
                // A null request code is reported as -1.
                callback.onDateSelected(mCalendar, requestCode?:-1)
            }
        }, year, month, day)

        if (fromCalendar != null) {
            // Days before fromCalendar's instant are disabled in the picker.
            datePickerDialog.datePicker.minDate = fromCalendar.timeInMillis
        }

        datePickerDialog.show()
    }
}
