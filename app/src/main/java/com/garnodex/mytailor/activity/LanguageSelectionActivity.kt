/*
 * Lets the user pick one of three languages and continue to login. Tapping a row marks its check
 * image through resetSelection, which also sets isAnyLangaugeSelected, and stores that language
 * code in preferences straight away. The next button applies the stored language through
 * LocaleHelper before opening LoginActivity. If no row has been tapped yet, it shows a toast
 * instead.
 */
package com.garnodex.mytailor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.LocaleHelper
import com.garnodex.mytailor.util.PreferenceManager
import com.garnodex.mytailor.util.Utils

import kotlinx.android.synthetic.main.activity_language_selection.*

class LanguageSelectionActivity : BaseActivity(), View.OnClickListener {
    // Only ever set to true, by resetSelection; it gates the next button.
    var isAnyLangaugeSelected = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_selection)
        bindViews()
    }

    override fun bindViews() {
        llEnglish.setOnClickListener(this)
        llHindi.setOnClickListener(this)
        llGujarati.setOnClickListener(this)
        imgNext.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == llEnglish) {
            resetSelection(imgEnglish)
            preferenceManager.setString(PreferenceManager.LANGUAGE, Constant.LANGUAGE_ENGLISH)
        } else if (v == llHindi) {
            resetSelection(imgHindi)
            preferenceManager.setString(PreferenceManager.LANGUAGE, Constant.LANGUAGE_HINDI)
        } else if (v == llGujarati) {
            resetSelection(imgGujarati)
            preferenceManager.setString(PreferenceManager.LANGUAGE, Constant.LANGUAGE_GUJARATI)
        } else if (v == imgNext) {
            if (isAnyLangaugeSelected) {
                // The locale is read back from preferences, so it is whichever language onClick
                // stored most recently.
                LocaleHelper.setLocale(mContext, preferenceManager.getLanguage())
                startActivity(Intent(mContext, LoginActivity::class.java))
            } else {
                Utils.showToast(mContext, getString(R.string.pls_select_language))
            }
        }
    }

    // Clears all three check images, then marks the tapped one, so exactly one shows as selected.
    fun resetSelection(selectedView: ImageView) {
        isAnyLangaugeSelected = true
        imgEnglish.setImageResource(R.drawable.ic_without_select_white)
        imgHindi.setImageResource(R.drawable.ic_without_select_white)
        imgGujarati.setImageResource(R.drawable.ic_without_select_white)
        selectedView.setImageResource(R.drawable.ic_selected_white)
    }
}
