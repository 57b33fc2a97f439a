/*
 * Holds the gender and cloth type passed to the gender selection screen. It converts them to and
 * from a Bundle under the keys "gender" and "cloth_type".
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class GenderSelectionFragmentArgs(
  public val gender: String?,
  public val clothType: String = "\"\"",
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("gender", this.gender)
    result.putString("cloth_type", this.clothType)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): GenderSelectionFragmentArgs {
      bundle.classLoader = GenderSelectionFragmentArgs::class.java.classLoader
      val __gender : String?
      if (bundle.containsKey("gender")) {
        __gender = bundle.getString("gender")
      } else {
        throw IllegalArgumentException("Required argument \"gender\" is missing and does not have an android:defaultValue")
      }
      val __clothType : String?
      if (bundle.containsKey("cloth_type")) {
        __clothType = bundle.getString("cloth_type")
        if (__clothType == null) {
          throw IllegalArgumentException("Argument \"cloth_type\" is marked as non-null but was passed a null value.")
        }
      } else {
        __clothType = "\"\""
      }
      return GenderSelectionFragmentArgs(__gender, __clothType)
    }
  }
}
