/*
 * Lets the user pick English, Hindi or Gujarati and applies the choice once the server accepts it.
 * bindViews loads the stored language into both currentLanguage and newLanguage and marks the
 * matching row. Tapping a row only moves the checkmark and updates newLanguage. The change button
 * compares the two: if they match, the screen just closes; otherwise callAPI sends the choice.
 * handleResponse saves it, switches the locale and recreates the activity only after the user
 * confirms the success dialog.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.retrofit.APIClient
import com.garnodex.mytailor.retrofit.common.CommonResponse
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LocaleHelper
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_language_selection.*

import retrofit2.Response

class LanguageSelectionFragment : BaseFragment(), View.OnClickListener {

    /**
     * Holds the language that was stored when the screen was bound; it is the baseline for
     * deciding whether a request is needed.
     */
    lateinit var currentLanguage: String
    /**
     * Holds the pending choice: it starts equal to currentLanguage and is overwritten by each row
     * tap, so it is the value that gets sent and later saved.
     */
    lateinit var newLanguage: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_language_selection, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        txtEnglish.setOnClickListener(this)
        txtHindi.setOnClickListener(this)
        txtGujarati.setOnClickListener(this)

        currentLanguage = preferenceManager.getLanguage()
        newLanguage = preferenceManager.getLanguage()

        // Any stored value other than the Gujarati or Hindi constants falls back to marking
        // English.
        val textView = when (currentLanguage) {
            Constant.LANGUAGE_GUJARATI -> {
                txtGujarati
            }
            Constant.LANGUAGE_HINDI -> {
                txtHindi
            }
            else -> {
                txtEnglish
            }
        }

        resetSelection(textView)

        btnChangeLanguage.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            txtEnglish -> {
                resetSelection(txtEnglish)
                newLanguage = Constant.LANGUAGE_ENGLISH
            }
            txtHindi -> {
                resetSelection(txtHindi)
                newLanguage = Constant.LANGUAGE_HINDI
            }
            txtGujarati -> {
                resetSelection(txtGujarati)
                newLanguage = Constant.LANGUAGE_GUJARATI
            }
            btnChangeLanguage -> {
                // For example, if the stored language is Hindi and the user taps Gujarati and then
                // Hindi again, newLanguage ends as Hindi, so no request is sent and the screen
                // just closes.
                if (currentLanguage == newLanguage) {
                    LogHelper.i(TAG, "no need to change language because user has selected the same one.")
                    activity?.onBackPressed()
                } else {
                    callAPI()
                }
            }
        }
    }

    /**
     * Re-reads the four tab titles from string resources so they follow the locale set just
     * before. If the activity has no bottom bar, the update is skipped.
     */
    private fun updateBottomNavigationView() {
        val bottomNavigationView = activity?.findViewById<BottomNavigationView>(R.id.bottom_nav)
        if (bottomNavigationView != null) {
            bottomNavigationView.menu.findItem(R.id.dashboardFragment).title = getString(R.string.dashboard)
            bottomNavigationView.menu.findItem(R.id.customersFragment).title = getString(R.string.customer)
            bottomNavigationView.menu.findItem(R.id.ordersFragment).title = getString(R.string.orders)
            bottomNavigationView.menu.findItem(R.id.myAccountFragment).title = getString(R.string.my_account)
        }
    }

    /**
     * Clears the checkmark and the blue colour from all three rows before applying them to
     * selectedView, so exactly one row looks selected whatever was marked before.
     */
    fun resetSelection(selectedView: TextView) {
        txtEnglish.setCompoundDrawables(null, null, null, null)
        txtHindi.setCompoundDrawables(null, null, null, null)
        txtGujarati.setCompoundDrawables(null, null, null, null)

        txtEnglish.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        txtHindi.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        txtGujarati.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))

        selectedView.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue))
        selectedView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_done_black_24dp), null
        )
    }

    private fun callAPI() {
        // Without a connection, no request is made and nothing is saved, so the user can press the
        // button again to retry.
        if (Utils.isConnectedToIntenet(mContext)) {
            showProgressBar()
            val map = HashMap<String, Any>()
            map["language"] = newLanguage
            map["user_id"] = userId

            // The request runs on the io scheduler and delivers on the main thread, where both
            // callbacks hide the progress bar before showing any message.
            disposable = APIClient.getClient().changeLanguage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressBar()
                        handleResponse(response)
                    },
                    { throwable ->
                        hideProgressBar()
                        AlertMessage.showMessage(mContext, Utils.getErrorMessage(throwable))
                    })
        } else {
            AlertMessage.showMessage(mContext, getString(R.string.internet_not_connected))
        }
    }

    /**
     * A change counts as a success only with an HTTP success code, a non-null body and a body
     * status equal to Constant.SUCCESS_RESPONSE. Each failure shows its own message, with a
     * generic text when the server message is null or blank.
     */
    private fun handleResponse(response: Response<CommonResponse<Any>>?) {
        if (response == null) {
            AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
        } else {
            if (response.isSuccessful) {
                if (response.body() == null) {
                    AlertMessage.showMessage(mContext, getString(R.string.response_error_blank))
                } else {
                    if (response.body()?.status == Constant.SUCCESS_RESPONSE) {
                        AlertMessage.showMessage(mContext, null, response.body()!!.message, getString(R.string.ok), null, object : AlertMessageCallback() {
                            override fun onPositiveButtonClick() {
                                super.onPositiveButtonClick()
                                // The preference is saved and the locale is switched, both on the
                                // resources and through LocaleHelper, before the activity is
                                // recreated, so the rebuilt screens see the new language.
                                preferenceManager.setString(PreferenceManager.LANGUAGE, newLanguage)

                                // Change Locale
                                Utils.changeLocale(mContext.resources, newLanguage)
                                LocaleHelper.setLocale(mContext, newLanguage)

                                updateBottomNavigationView()

                                activity?.recreate()
                                activity?.onBackPressed()
                            }
                        }, false)
                    } else {
                        val message = response.body()?.message
                        AlertMessage.showMessage(
                            mContext,
                            if (message.isNullOrBlank()) getString(R.string.response_error_some_thing_went_wrong) else message
                        )
                    }
                }
            } else {
                // For a non-success status, Retrofit's message() returns the HTTP reason phrase,
                // which may be empty.
                AlertMessage.showMessage(mContext, response.message())
            }
        }
    }
}
