/*
 * Fetches an invoice for a customer, address and order from the API, downloads the PDF at the
 * returned URL and shows it in a pager. Control runs `onViewCreated` → `bindViews` → `callAPI` →
 * `handleResponse`, which starts the download. The download then reports back through the
 * `DownloadFile.Listener` callbacks `onSuccess`, `onFailure` and `onProgressUpdate`. Print and
 * share menu items are created hidden and shown only in `onSuccess`, which also sets `filePath`,
 * the local file both actions read.
 */
package com.garnodex.mytailor.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.navigation.fragment.navArgs
import com.garnodex.mytailor.PrintingActivity
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.model.Invoice
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.Utils
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import retrofit2.Response

class ViewInvoiceFragment : BaseFragment(), DownloadFile.Listener {

    /**
     * `custId`, `addressID` and `orderID` from navigation arguments go straight into the invoice
     * request map.
     */
    val args: ViewInvoiceFragmentArgs by navArgs()

    /**
     * Created only when a download succeeds; it stays null otherwise.
     */
    var adapter: PDFPagerAdapter? = null
    lateinit var shareMenuItem: MenuItem
    lateinit var printMenuItem: MenuItem

    /**
     * Each value serves as group id, item id and order when added in `onCreateOptionsMenu`, and is
     * matched by item id in `onOptionsItemSelected`.
     */
    val MENU_PRINT_INVOICE = 1
    val MENU_SHARE_INVOICE = 2

    /**
     * Stays an empty string until `onSuccess` receives a non-null destination path.
     */
    var filePath = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // set menu
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_view_invoice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
    }

    override fun bindViews() {
        callAPI()
    }


    /**
     * Called by the download started in `handleResponse`; `destinationPath` is the local copy of
     * the PDF.
     */
    override fun onSuccess(url: String?, destinationPath: String?) {
        if (destinationPath != null) {
            filePath = destinationPath
        }

        LogHelper.i(TAG, "onSuccess $destinationPath")
        hideProgressBar()
        // These items were hidden at creation, so print and share become reachable only once a
        // file is on disk.
        shareMenuItem.isVisible = true
        printMenuItem.isVisible = true

        // The pager adapter renders the downloaded local file, not the remote URL.
        adapter = PDFPagerAdapter(mContext, destinationPath)
        requireView().findViewById<RemotePDFViewPager>(R.id.remotePDFViewPager)
            .adapter = adapter
        requireView().findViewById<LinearLayout>(R.id.invoiceContainer).setBackgroundColor(
            ContextCompat.getColor(mContext, R.color.colorDarkGray)
        )
    }

    /**
     * On failure the menu items stay hidden, so neither print nor share can be chosen.
     */
    override fun onFailure(e: Exception?) {
        hideProgressBar()
        e?.let {
            LogHelper.printStackTrace(it)
        }
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
        LogHelper.i(TAG, "progressUpdate $progress")
    }

    /**
     * The safe call skips closing when no download ever succeeded.
     */
    override fun onDestroy() {
        adapter?.close()
        super.onDestroy()
    }

    // create the menu bar
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // add print menu item
        printMenuItem = menu.add(
            MENU_PRINT_INVOICE, MENU_PRINT_INVOICE, MENU_PRINT_INVOICE,
            getString(R.string.print)
        ).setIcon(R.drawable.ic_baseline_print_24)
        // Pinned to the action bar whenever visible, but hidden until `onSuccess`.
        printMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        printMenuItem.isVisible = false

        // add share menu item
        shareMenuItem = menu.add(
            MENU_SHARE_INVOICE, MENU_SHARE_INVOICE, MENU_SHARE_INVOICE,
            getString(R.string.share_invoice)
        ).setIcon(R.drawable.ic_share)
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        shareMenuItem.isVisible = false

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle menu item click
        when (item.itemId) {
            // Share builds a content URI for `filePath`; print hands the same path to
            // `PrintingActivity` as `EXTRA_TEXT`.
            MENU_SHARE_INVOICE -> shareFile()

            MENU_PRINT_INVOICE -> startActivity(
                Intent(mContext, PrintingActivity::class.java)
                    .putExtra(Intent.EXTRA_TEXT, filePath)
            )
        }

        // Handled items still fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item)
    }

    // method to share file
    private fun shareFile() {
        // The authority is the app's package name, so a `FileProvider` with exactly that authority
        // must be declared, otherwise `getUriForFile` throws `IllegalArgumentException`.
        val uriForFile = FileProvider.getUriForFile(
            mContext, "${mContext.packageName}",
            File(filePath)
        )

        // set intent to open other app to share
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "application/pdf"
        // Set flag to give temporary permission to external app to use your FileProvider
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Put the Uri inside the intent's extended data.
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
        // start the intent
        try {
            // `startActivity` throws, for example `ActivityNotFoundException`, when no app accepts
            // the intent; the catch turns that into an alert.
            startActivity(intent)
        } catch (e: Exception) {
            // A null message produces no alert at all.
            e.message?.let {
                AlertMessage.showMessage(mContext, it)
            }
        }
    }

    private fun callAPI() {
        // When offline, no request is made and only a message is shown.
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, String>()
            // `userId` is inherited; the other three values come from the navigation arguments.
            map["user_id"] = userId
            map["cust_id"] = args.custId
            map["address_id"] = args.addressID
            map["order_id"] = args.orderID

            // The request runs on the IO scheduler and results arrive on the main thread, so the
            // handlers can update views; the subscription is kept in `disposable`.
            disposable = APIClient.getClient()
                .getInvoice(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressBar()
                        handleResponse(response)
                    }, { error ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(error))
                    }
                )
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    private fun handleResponse(response: Response<Invoice>?) {
        // Checks run in order: null response, HTTP failure, empty body, then the body's status
        // field.
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else if (response.isSuccessful) {
            if (response.body() == null) {
                AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            } else {
                // compare the response status
                when (response.body()?.status) {
                    Constant.SUCCESS_RESPONSE -> {
                        // The subscribe handler has just hidden the progress bar, so it is shown
                        // again for the download; `onSuccess` or `onFailure` hides it.
                        showProgressBar()
                        // url of the pdf
                        val pdfUrl: String = response.body()!!.pdfUrl
                        // Create an instance of RemotePDFViewPager.
                        // Pass the URL and this fragment as the download listener

                        val remotePDFViewPager = RemotePDFViewPager(
                            context,
                            pdfUrl,
                            this
                        )

                    }

                    else -> {
                        // A blank or null server message falls back to a generic error string.
                        var message: String? = response.body()?.message
                        AlertMessage.showMessage(
                            mContext,
                            if (message.isNullOrBlank()) {
                                getString(R.string.response_error_some_thing_went_wrong)
                            } else {
                                message
                            }
                        )
                    }
                }
            }

        } else {
            // For a non-2xx response, the HTTP status message is shown.
            AlertMessage.showMessage(mContext, response.message())
        }
    }
}
