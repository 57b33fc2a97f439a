/*
 * Creates the NavDirections for the two actions out of the customer gender selection screen. One
 * carries gender and cloth type in a Bundle, and the other is an action id with no arguments.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R

class CustomerGenderSelectionFragmentDirections private constructor() {
  private data class ActionCustomerGenderSelectionFragmentToGenderSelectionFragment(
    val gender: String?,
    val clothType: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_customerGenderSelectionFragment_to_genderSelectionFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("gender", this.gender)
      // Stored under the key cloth_type; clothType defaults to a two-character string of quote
      // marks when the caller omits it.
      result.putString("cloth_type", this.clothType)
      return result
    }
  }

  companion object {
    fun actionCustomerGenderSelectionFragmentToGenderSelectionFragment(gender: String?,
        clothType: String = "\"\""): NavDirections =
        ActionCustomerGenderSelectionFragmentToGenderSelectionFragment(gender, clothType)

    fun actionCustomerGenderSelectionFragmentToLadiesClothTypeSelectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_customerGenderSelectionFragment_to_ladiesClothTypeSelectionFragment)
  }
}
