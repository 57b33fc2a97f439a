/*
 * Converts between server timestamps, display strings and Calendar values used for scheduling.
 */
package com.garnodex.mytailor.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateFormatter {
    /**
     * Parses the text as yyyy-MM-dd HH:mm:ss in Locale.US, then formats it with the given pattern
     * in the device locale. Any parse failure, including a null result, is logged and returns an
     * empty string.
     */
    fun formatDate(strDate: String, format: String): String {
        var dateString = ""
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val date = dateFormat.parse(strDate)
            val formatter = SimpleDateFormat(format, Locale.getDefault())
            dateString = formatter.format(date!!.time)

        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }

        return dateString
    }

    @Throws(ParseException::class)
    fun formatDateForAlarm(strDate: String): Calendar {
        val dateFormat = SimpleDateFormat(Constant.DATE_FORMATE_DEVELRY_DATE, Locale.US)
        val date = dateFormat.parse(strDate)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date!!.time
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        return calendar
    }

    fun formatDate(calendar: Calendar, format: String): String {
        // Locale.US keeps month names and digits in English whatever the device language is.
        val formatter = SimpleDateFormat(format, Locale.US)
        return formatter.format(calendar.timeInMillis)
    }

}
