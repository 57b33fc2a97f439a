/*
 * Hands a file to the Android print framework as soon as the activity is created, with
 * PDFPrintDocumentAdapter supplying the content under a job named after the app.
 */
package com.garnodex.mytailor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.print.PrintManager

import androidx.appcompat.app.AppCompatActivity

import com.garnodex.mytailor.adapter.PDFPrintDocumentAdapter

import java.io.File

class PrintingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printing)
        doPrint()
    }

    private fun doPrint() {
        val printManager = this.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = this.getString(R.string.app_name) + " Document"
        // The file path comes from the EXTRA_TEXT extra; if it is missing, the !! throws before
        // printing starts.
        val file = File(intent.getStringExtra(Intent.EXTRA_TEXT)!!)
        printManager.print(jobName, PDFPrintDocumentAdapter(this, file), null)
    }
}
