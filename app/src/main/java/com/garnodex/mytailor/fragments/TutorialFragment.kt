/*
 * Shows one introduction page: an image and two texts. The page's Introduction is passed to
 * `newInstance`, which stores it in the fragment arguments. `onCreate` reads it back, and
 * `onViewCreated` calls `bindViews` to write it into the layout. That order matters, because
 * `bindViews` needs both `param1` and an existing view.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.customviews.MyTextView
import com.garnodex.mytailor.model.Introduction

class TutorialFragment : BaseFragment() {

    /**
     * Assigned only in `onCreate`, and only when arguments exist; reading it before that throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var param1: Introduction

    /**
     * Key shared by `newInstance`, which writes the argument, and `onCreate`, which reads it.
     */
    private val ARG_PARAM1 = "param1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is absent or holds another type, this cast throws instead of leaving
            // `param1` unset.
            param1 = it.getSerializable(ARG_PARAM1) as Introduction
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        // Runs from `onViewCreated`, so `requireView` returns the freshly inflated
        // `fragment_tutorial` layout.
        requireView().findViewById<AppCompatImageView>(R.id.imgIntro).setImageResource(param1.imageResourceId)
        requireView().findViewById<MyTextView>(R.id.txtTitle).text = param1.title
        requireView().findViewById<MyTextView>(R.id.txtDescription).text = param1.description
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment TutorialFragment.
         */
        @JvmStatic
        fun newInstance(param1: Introduction) =
            TutorialFragment().apply {
                // Arguments survive fragment recreation, so `onCreate` can restore the same
                // `Introduction` later.
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, param1)
                }
            }
    }
}
