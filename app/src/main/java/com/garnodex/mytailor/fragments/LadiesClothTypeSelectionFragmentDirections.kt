/*
 * Builds the navigation action from the ladies cloth-type screen to gender selection and packs
 * gender and cloth type into a Bundle for the destination.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle

import androidx.navigation.NavDirections

import com.garnodex.mytailor.R

class LadiesClothTypeSelectionFragmentDirections private constructor() {
  private data class ActionLadiesClothTypeSelectionFragmentToGenderSelectionFragment(
    val gender: String?,
    val clothType: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_ladiesClothTypeSelectionFragment_to_genderSelectionFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The destination must read these values under the same keys, gender and cloth_type.
      result.putString("gender", this.gender)
      result.putString("cloth_type", this.clothType)
      return result
    }
  }

  companion object {
    /**
     * Callers can build the private action class only through this function, and clothType falls
     * back to the same default when omitted.
     */
    fun actionLadiesClothTypeSelectionFragmentToGenderSelectionFragment(gender: String?,
        clothType: String = "\"\""): NavDirections =
        ActionLadiesClothTypeSelectionFragmentToGenderSelectionFragment(gender, clothType)
  }
}
