/*
 * Builds the navigation action from the invoice orders screen to the invoice address screen,
 * carrying a customer id and an optional order. Only the companion factory can create it, and
 * getArguments packs custId as a string and orderData as Parcelable or Serializable, whichever
 * OrderData implements.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.OrderData

import java.io.Serializable

class InvoiceOrdersFragmentDirections private constructor() {
  private data class ActionInvoiceOrdersFragmentToInvoiceAddressFragment(
    val custId: String = "\"\"",
    val orderData: OrderData? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_invoiceOrdersFragment_to_invoiceAddressFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("custId", this.custId)
      // Parcelable is checked first, so a class implementing both is stored as Parcelable; if it
      // implements neither, orderData is left out of the bundle.
      if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
        result.putParcelable("orderData", this.orderData as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
        result.putSerializable("orderData", this.orderData as Serializable?)
      }
      return result
    }
  }

  companion object {
    fun actionInvoiceOrdersFragmentToInvoiceAddressFragment(custId: String = "\"\"",
        orderData: OrderData? = null): NavDirections =
        ActionInvoiceOrdersFragmentToInvoiceAddressFragment(custId, orderData)
  }
}
