/*
 * Feeds the tutorial pager: the page count is the list size, and each page is built from the
 * introduction at the same position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on
 * screen reaches the resumed state. The state adapter may destroy pages that are off screen and
 * build them again from the list.
 */
package com.garnodex.mytailor.adapter.pageradapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garnodex.mytailor.fragments.TutorialFragment
import com.garnodex.mytailor.model.Introduction

/**
 * One TutorialFragment page for each introduction.
 */
class TutorialAdapter(private val mArrayList: ArrayList<Introduction>, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = mArrayList.size

    override fun getItem(position: Int): Fragment = TutorialFragment.newInstance(mArrayList[position])
}
