/*
 * Lets the user pick one of four ladies' cloth types from cards, then moves on to the gender
 * selection screen with that choice. Tapping a card stores a type in selectedClothType, and
 * setSelection redraws the four tick images from it. The next button calls navigateToNextScreen,
 * which either navigates with the female gender and the stored type or shows a prompt. The
 * showMessage flag, set only by the next button, decides whether setSelection also warns about a
 * missing choice.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.navigation.fragment.findNavController

import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant

class LadiesClothTypeSelectionFragment : BaseFragment(), View.OnClickListener {

    /**
     * Holds one of the four CLOTH_TYPE constants once a card is tapped; any other value, including
     * the initial one, counts as no choice and blocks navigation.
     */
    var selectedClothType = ""
    /**
     * Starts false so the first setSelection call from bindViews draws the ticks without a
     * warning.
     */
    var showMessage = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ladies_cloth_type_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        // Every clickable view shares this fragment as its listener, so onClick tells them apart
        // by view identity.
        view!!.findViewById<AppCompatImageView>(R.id.imgNext).setOnClickListener(this)
        view!!.findViewById<CardView>(R.id.cardLadiesWear).setOnClickListener(this)
        view!!.findViewById<CardView>(R.id.cardDressKurti).setOnClickListener(this)
        view!!.findViewById<CardView>(R.id.cardLahenga).setOnClickListener(this)
        view!!.findViewById<CardView>(R.id.cardGown).setOnClickListener(this)
        // Draws the ticks for whatever type is already stored, so the marks match the field when
        // the view is built.
        setSelection()
    }

    override fun onClick(v: View?) {
        countItemClick()
        // The clicked view is compared against each looked-up view in turn; a click on any other
        // view has no effect.
        when (v) {
            view!!.findViewById<View>(R.id.imgNext) -> {
                navigateToNextScreen()
            }
            // The card with id cardLadiesWear stands for the blouse type and pairs with the
            // imgBouse tick in setSelection.
            view!!.findViewById<View>(R.id.cardLadiesWear) -> {
                selectedClothType = Constant.CLOTH_TYPE_BLOUSE
                setSelection()
            }
            view!!.findViewById<View>(R.id.cardDressKurti) -> {
                selectedClothType = Constant.CLOTH_TYPE_DRESS_KURTI
                setSelection()
            }
            view!!.findViewById<View>(R.id.cardLahenga) -> {
                selectedClothType = Constant.CLOTH_TYPE_LAHENGA_CHOLI
                setSelection()
            }
            view!!.findViewById<View>(R.id.cardGown) -> {
                selectedClothType = Constant.CLOTH_TYPE_GOWN
                setSelection()
            }
        }
    }

    /**
     * Clears all four ticks first so only one stays marked, then marks the one matching
     * selectedClothType; with CLOTH_TYPE_GOWN stored, imgGown shows ic_selected and the other
     * three show ic_without_select.
     */
    fun setSelection() {
        view!!.findViewById<AppCompatImageView>(R.id.imgBouse)
            .setImageResource(R.drawable.ic_without_select)
        view!!.findViewById<AppCompatImageView>(R.id.imgDressKurti)
            .setImageResource(R.drawable.ic_without_select)
        view!!.findViewById<AppCompatImageView>(R.id.imgLahenga)
            .setImageResource(R.drawable.ic_without_select)
        view!!.findViewById<AppCompatImageView>(R.id.imgGown)
            .setImageResource(R.drawable.ic_without_select)

        when (selectedClothType) {
            Constant.CLOTH_TYPE_BLOUSE -> {
                view!!.findViewById<AppCompatImageView>(R.id.imgBouse)
                    .setImageResource(R.drawable.ic_selected)
            }
            Constant.CLOTH_TYPE_DRESS_KURTI -> {
                view!!.findViewById<AppCompatImageView>(R.id.imgDressKurti)
                    .setImageResource(R.drawable.ic_selected)
            }
            Constant.CLOTH_TYPE_LAHENGA_CHOLI -> {
                view!!.findViewById<AppCompatImageView>(R.id.imgLahenga)
                    .setImageResource(R.drawable.ic_selected)
            }
            Constant.CLOTH_TYPE_GOWN -> {
                view!!.findViewById<AppCompatImageView>(R.id.imgGown)
                    .setImageResource(R.drawable.ic_selected)
            }
            else -> {
                // Reached only when no valid type is stored; the warning appears only after the
                // next button has set the flag.
                if (showMessage) {
                    AlertMessage.showMessage(mContext!!, getString(R.string.select_cloth_type))
                }
            }
        }
    }

    fun navigateToNextScreen() {
        // Set before the check, and a successful navigation leaves it true.
        showMessage = true
        // Each branch passes GENDER_FEMALE with the stored type, so the gender screen gets its
        // cloth type from here rather than from the default.
        when (selectedClothType) {
            Constant.CLOTH_TYPE_BLOUSE -> {
                val action =
                    LadiesClothTypeSelectionFragmentDirections.actionLadiesClothTypeSelectionFragmentToGenderSelectionFragment(
                        Constant.GENDER_FEMALE,
                        Constant.CLOTH_TYPE_BLOUSE
                    )
                findNavController().navigate(action)
            }
            Constant.CLOTH_TYPE_DRESS_KURTI -> {
                val action =
                    LadiesClothTypeSelectionFragmentDirections.actionLadiesClothTypeSelectionFragmentToGenderSelectionFragment(
                        Constant.GENDER_FEMALE,
                        Constant.CLOTH_TYPE_DRESS_KURTI
                    )
                findNavController().navigate(action)
            }
            Constant.CLOTH_TYPE_LAHENGA_CHOLI -> {
                val action =
                    LadiesClothTypeSelectionFragmentDirections.actionLadiesClothTypeSelectionFragmentToGenderSelectionFragment(
                        Constant.GENDER_FEMALE,
                        Constant.CLOTH_TYPE_LAHENGA_CHOLI
                    )
                findNavController().navigate(action)
            }
            Constant.CLOTH_TYPE_GOWN -> {
                val action =
                    LadiesClothTypeSelectionFragmentDirections.actionLadiesClothTypeSelectionFragmentToGenderSelectionFragment(
                        Constant.GENDER_FEMALE,
                        Constant.CLOTH_TYPE_GOWN
                    )
                findNavController().navigate(action)
            }
            else -> {
                AlertMessage.showMessage(mContext!!, getString(R.string.select_cloth_type))
                // Cleared after the warning, so setSelection stays silent until the next button
                // sets the flag again.
                showMessage = false
            }
        }
    }
}
