/*
 * Builds the navigation action from the order-details screen to the invoice-address screen. The
 * companion factory wraps custId and orderData in a private NavDirections, whose getArguments
 * packs them into a Bundle and whose getActionId names the navigation action.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.OrderData
import java.io.Serializable

class OrderDetailsFragmentDirections private constructor() {
    companion object {
        fun actionOrderDetailsFragmentToInvoiceAddressFragment(
            custId: String = "\"\"",
            orderData: OrderData? = null
        ) : NavDirections = ActionOrderDetailsFragmentToInvoiceAddressFragment(custId, orderData)

    }
    private data class ActionOrderDetailsFragmentToInvoiceAddressFragment(
            val custId: String = "\"\"",
            val orderData: OrderData? = null
        ) : NavDirections {
            override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("custId", this.custId)
                // orderData is stored as Parcelable or Serializable according to its model class.
                // A null value is still written under the key, and if neither interface applies
                // the key is omitted.
                if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
                    result.putParcelable("orderData", this.orderData as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
                    result.putSerializable("orderData", this.orderData as Serializable?)
                }

                return result
            }

            override fun getActionId(): Int {
                return R.id.action_orderDetailsFragment_to_invoiceAddressFragment
            }
        }

}
