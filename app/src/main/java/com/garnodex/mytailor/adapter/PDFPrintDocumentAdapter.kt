/*
 * Hands a stored PDF to the Android print framework, which calls onLayout before onWrite. Layout
 * reports only the file name and the document content type, and leaves the page count unknown.
 * Write streams the whole file into the destination descriptor without looking at the requested
 * page ranges, so every successful write reports all pages.
 */
package com.garnodex.mytailor.adapter

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileOutputStream

/**
 * Prints a PDF file as it is: the layout reports a document of unknown page count, and the write
 * copies the file to the print output.
 */
class PDFPrintDocumentAdapter(val context: Context, val file: File) : PrintDocumentAdapter() {

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?,
                          callback: LayoutResultCallback, extras: Bundle?) {
        // A cancelled layout is answered with onLayoutCancelled alone, and no document info is
        // built.
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        val info = PrintDocumentInfo.Builder(file.name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
            .build()
        // The second argument tells the framework whether the content changed. It is true whenever
        // the attributes differ from the last layout. On the first layout oldAttributes is null
        // and the new attributes are not, so it is true.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                         callback: WriteResultCallback) {
        try {
            file.inputStream().use { input ->
                FileOutputStream(destination.fileDescriptor).use { output -> input.copyTo(output) }
            }
            // The copy is byte for byte, so the result is always ALL_PAGES. Any exception while
            // opening or copying the file goes to onWriteFailed with its message, which may be
            // null.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            callback.onWriteFailed(e.message)
        }
    }
}
