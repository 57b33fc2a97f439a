/*
 * The page is requested once, when the view is created, on the io scheduler. The HTML content is
 * set into txtContent on the main thread. No connection, a network error, an HTTP error, an empty
 * body or a status other than success each end in an alert instead of content. The progress
 * overlay is hidden on both result paths.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.model.CMS
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Shows the content page (about us, privacy policy) that get_cms_page returns for the slug in the
 * arguments; the toolbar takes the title from the same arguments.
 */
class CMSFragment : BaseFragment() {

    /**
     * The navigation arguments are read lazily; slug is taken only when the request map is built.
     */
    val args: CMSFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        callAPI()
    }

    private fun callAPI() {
        // When offline no request is made and the progress overlay never shows.
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, String>()
            map["slug"] = args.slug
            // Observed on the main thread because both callbacks touch views and show alerts.
            disposable = APIClient.getClient().getCMSPage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressBar()
                    handleResponse(it)
                }, {
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(it))
                })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    private fun handleResponse(response: Response<CommonResponse<CMS>>) {
        // Cases are tried in order: a 404 shows the HTTP reason phrase, and a 200 with no body
        // shows the blank-response text. A failed status shows the server's message, or the
        // generic error when that message is null or blank.
        when {
            !response.isSuccessful -> AlertMessage.showMessage(mContext, response.message())
            response.body() == null -> AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
            response.body()?.status == Constant.SUCCESS_RESPONSE ->
                requireView().findViewById<TextView>(R.id.txtContent).text = Html.fromHtml(response.body()!!.data.content)
            else -> AlertMessage.showMessage(mContext, response.body()?.message.takeUnless { it.isNullOrBlank() }
                ?: getString(R.string.response_error_some_thing_went_wrong))
        }
    }
}
