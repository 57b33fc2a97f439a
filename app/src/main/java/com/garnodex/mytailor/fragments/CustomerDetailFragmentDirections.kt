/*
 * Packs the arguments of the three navigation actions that leave the customer detail screen into
 * NavDirections objects. The outer constructor and the action classes are private, so callers get
 * these objects only through the companion factory functions. The navigation controller then reads
 * the action id and calls getArguments to build the Bundle. Each model object goes in under its
 * key as Parcelable or Serializable, whichever its class implements.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.Customer
import com.garnodex.mytailor.model.OrderData
import java.io.Serializable

class CustomerDetailFragmentDirections private constructor() {
  /**
   * Holds the arguments for opening order details. The String default is a two-character string of
   * quote marks, not an empty string, so a caller that omits dynamicTitle passes that text on.
   */
  private data class ActionCustomerDetailFragmentToOrderDetailsFragment(
    val dynamicTitle: String = "\"\"",
    val customer: Customer? = null,
    val orderData: OrderData? = null,
    val isFromCustomerPage: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_customerDetailFragment_to_orderDetailsFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("dynamicTitle", this.dynamicTitle)
      // The check is on the declared class, not the value, so a null customer still takes this
      // branch and is stored as a null entry; if Customer implements neither interface, the key is
      // left out of the Bundle.
      if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putParcelable("customer", this.customer as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putSerializable("customer", this.customer as Serializable?)
      }

      if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
        result.putParcelable("orderData", this.orderData as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
        result.putSerializable("orderData", this.orderData as Serializable?)
      }

      result.putBoolean("isFromCustomerPage", this.isFromCustomerPage)
      return result
    }
  }

  private data class ActionCustomerDetailFragmentToInvoiceAddressFragment(
    val custId: String = "\"\"",
    val orderData: OrderData? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_customerDetailFragment_to_invoiceAddressFragment

    /**
     * Uses the same pattern as the order-details action: custId goes in as a string, and orderData
     * goes in as whichever type OrderData implements.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("custId", this.custId)
      if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
        result.putParcelable("orderData", this.orderData as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
        result.putSerializable("orderData", this.orderData as Serializable?)
      }

      return result
    }
  }

  /**
   * gender has no default, so every caller must pass it, even if only as null.
   */
  private data class ActionCustomerDetailFragmentToCustomerInformationFragment(
    val customer: Customer? = null,
    val gender: String?,
    val orderType: String = "\"\""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_customerDetailFragment_to_customerInformationFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putParcelable("customer", this.customer as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
        result.putSerializable("customer", this.customer as Serializable?)
      }

      result.putString("gender", this.gender)
      // The Bundle key is order_type, not orderType, so the receiving screen must read that
      // spelling.
      result.putString("order_type", this.orderType)
      return result
    }
  }

  companion object {
    fun actionCustomerDetailFragmentToOrderDetailsFragment(
      dynamicTitle: String = "\"\"",
      customer: Customer? = null,
      orderData: OrderData? = null,
      isFromCustomerPage: Boolean
    ): NavDirections = ActionCustomerDetailFragmentToOrderDetailsFragment(dynamicTitle, customer,
        orderData, isFromCustomerPage)

    fun actionCustomerDetailFragmentToInvoiceAddressFragment(custId: String = "\"\"",
        orderData: OrderData? = null): NavDirections =
        ActionCustomerDetailFragmentToInvoiceAddressFragment(custId, orderData)

    fun actionCustomerDetailFragmentToCustomerInformationFragment(customer: Customer? = null,
        gender: String?, orderType: String = "\"\""): NavDirections =
        ActionCustomerDetailFragmentToCustomerInformationFragment(customer, gender, orderType)
  }
}
