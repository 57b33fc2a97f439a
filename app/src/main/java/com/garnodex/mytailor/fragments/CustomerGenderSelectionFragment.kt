/*
 * Lets the user pick a garment gender before moving on. Tapping a card records the choice in
 * gender and updates the tick images, and tapping the next arrow navigates based on that recorded
 * value. The field starts empty, so the next arrow only shows a prompt until a card has been
 * tapped.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.Constant
import kotlinx.android.synthetic.main.fragment_customer_gender_selection.*

class CustomerGenderSelectionFragment : BaseFragment(), View.OnClickListener {

  var gender = ""

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_customer_gender_selection, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews()
  }

  override fun bindViews() {
    imgNext.setOnClickListener(this)
    cardLadiesWear.setOnClickListener(this)
    cardMansWear.setOnClickListener(this)
  }

  override fun onClick(v: View?) {
    countItemClick()
    when (v) {
      imgNext -> {
        navigateToNextScreen()
      }
      cardLadiesWear -> {
        gender = Constant.GENDER_FEMALE
        setSelection(imgFemale)
      }
      cardMansWear -> {
        gender = Constant.GENDER_MALE
        setSelection(imgMale)
      }
    }
  }

  // Resets both ticks before marking the chosen one, so only one card looks selected at a time.
  private fun setSelection(selectedView: AppCompatImageView?) {
    imgMale.setImageResource(R.drawable.ic_without_select)
    imgFemale.setImageResource(R.drawable.ic_without_select)
    selectedView?.setImageResource(R.drawable.ic_selected)
  }


  // Male goes through the generated directions, passing the male gender and
  // Constant.CLOTH_TYPE_PANT_SHIRT as arguments, while female navigates by the bare action id with
  // no arguments.
  private fun navigateToNextScreen() {
    when (gender) {
      Constant.GENDER_MALE -> {
        val action =
          CustomerGenderSelectionFragmentDirections.actionCustomerGenderSelectionFragmentToGenderSelectionFragment(
            Constant.GENDER_MALE,
            Constant.CLOTH_TYPE_PANT_SHIRT
          )
        findNavController().navigate(action)
      }
      Constant.GENDER_FEMALE -> {
        findNavController()
          .navigate(R.id.action_customerGenderSelectionFragment_to_ladiesClothTypeSelectionFragment)
      }
      else -> {
        AlertMessage.showMessage(mContext, getString(R.string.select_gender_type))
      }
    }
  }
}
