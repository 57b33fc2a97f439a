/*
 * Shows a three-page introduction in a ViewPager and records that it has been seen. bindViews
 * builds the pages from string and drawable resources. The same list feeds the adapter, the page
 * indicator count and the last-page check in onClick. Next moves one page forward until the last
 * page; there Next, like Skip, sets IS_INTRO_DONE, opens LanguageSelectionActivity and finishes
 * this screen.
 */
package com.garnodex.mytailor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.garnodex.mytailor.R
import com.garnodex.mytailor.adapter.pageradapter.TutorialAdapter
import com.garnodex.mytailor.common.BaseActivity
import com.garnodex.mytailor.model.Introduction
import com.garnodex.mytailor.util.PreferenceManager

import kotlinx.android.synthetic.main.activity_introduction.*

class IntroductionActivity : BaseActivity(), View.OnClickListener {
    // Filled only through bindViews from onCreate; its size sets both the indicator count and the
    // last-page index.
    val mArrayList = ArrayList<Introduction>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)
        bindViews()
    }

    override fun bindViews() {
        mArrayList.add(
            Introduction(
                R.drawable.demo_1,
                getString(R.string.intro1),
                getString(R.string.intro_desc1)
            )
        )
        mArrayList.add(
            Introduction(
                R.drawable.demo_2,
                getString(R.string.intro2),
                getString(R.string.intro_desc2)
            )
        )
        mArrayList.add(
            Introduction(
                R.drawable.demo_3,
                getString(R.string.intro3),
                getString(R.string.intro_desc3)
            )
        )

        // The indicator count comes from the same list as the adapter, so indicator positions line
        // up with page positions.
        pageIndicatorView.setCount(mArrayList.size)

        viewPager.adapter = TutorialAdapter(mArrayList, supportFragmentManager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Fires both for swipes and for currentItem changes made by Next, so the indicator
            // stays in step either way.
            override fun onPageSelected(position: Int) {
                pageIndicatorView.setSelected(position)
            }
        })

        btnNext.setOnClickListener(this)
        btnSkip.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == btnNext) {
            // With three pages the last index is 2: Next on page 0 or 1 advances, and Next on page
            // 2 leaves the introduction.
            if (viewPager.currentItem == mArrayList.size - 1)
                navigateToNextScreen()
            else viewPager.currentItem = viewPager.currentItem + 1
        } else if (v == btnSkip)
            navigateToNextScreen()
    }

    private fun navigateToNextScreen() {
        // The flag is saved before navigating; finish removes this screen so Back does not return
        // to it.
        preferenceManager.setBoolean(PreferenceManager.IS_INTRO_DONE, true)
        startActivity(Intent(mContext, LanguageSelectionActivity::class.java))
        finish()
    }
}
