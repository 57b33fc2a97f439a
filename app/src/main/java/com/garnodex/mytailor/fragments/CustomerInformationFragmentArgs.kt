package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garnodex.mytailor.model.Customer

/**
 * customer is null for a new customer; gender must be in the bundle but may be null; order_type
 * falls back to the two-quote-character default.
 */
data class CustomerInformationFragmentArgs(
  val customer: Customer? = null,
  val gender: String?,
  val orderType: String = "\"\""
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CustomerInformationFragmentArgs {
      bundle.classLoader = CustomerInformationFragmentArgs::class.java.classLoader
      if (!bundle.containsKey("gender")) {
        throw IllegalArgumentException("Required argument \"gender\" is missing and does not have an android:defaultValue")
      }
      return CustomerInformationFragmentArgs(bundle.getSerializable("customer") as Customer?,
          bundle.getString("gender"), bundle.getString("order_type") ?: "\"\"")
    }
  }
}
