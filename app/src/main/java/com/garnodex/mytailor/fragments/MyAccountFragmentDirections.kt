/*
 * Builds the NavDirections objects for each navigation action that leaves the account screen.
 * Actions without arguments are wrapped in ActionOnlyNavDirections with just their action id.
 * Actions that carry arguments use private data classes that put their fields into a Bundle under
 * fixed string keys. The private constructor means callers go only through the companion
 * factories. The keys must match the argument names the receiving destinations read.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garnodex.mytailor.R
import com.garnodex.mytailor.model.OrderData
import java.io.Serializable

class MyAccountFragmentDirections private constructor() {
  private data class ActionMyAccountFragmentToInvoiceAddressFragment(
    val custId: String = "\"\"",
    val orderData: OrderData? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_myAccountFragment_to_invoiceAddressFragment

    /**
     * The casts below cannot be checked at compile time because OrderData's supertypes are only
     * tested at runtime.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("custId", this.custId)
      // Parcelable is tested first, so it wins if OrderData implements both interfaces. If it
      // implements neither, no orderData entry is written at all.
      if (Parcelable::class.java.isAssignableFrom(OrderData::class.java)) {
        // A null orderData is still stored, as an explicit null under the key.
        result.putParcelable("orderData", this.orderData as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(OrderData::class.java)) {
        result.putSerializable("orderData", this.orderData as Serializable?)
      }
      return result
    }
  }

  private data class ActionMyAccountFragmentToCMSFragment(
    val dynamicTitle: String,
    val slug: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_myAccountFragment_to_CMSFragment

    /**
     * The title and slug are stored as plain strings under the keys "dynamicTitle" and "slug",
     * which the CMS destination must read with the same names.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("dynamicTitle", this.dynamicTitle)
      result.putString("slug", this.slug)
      return result
    }
  }

  companion object {
    /**
     * These factories need only the action id, and the navigation library supplies an empty
     * argument Bundle for them.
     */
    fun actionMyAccountFragmentToOrdersFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAccountFragment_to_ordersFragment)

    fun actionMyAccountFragmentToResetPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAccountFragment_to_resetPasswordFragment)

    /**
     * The default arguments let callers omit both values and still get a valid direction to the
     * invoice-address screen.
     */
    fun actionMyAccountFragmentToInvoiceAddressFragment(custId: String = "\"\"", orderData:
        OrderData? = null): NavDirections = ActionMyAccountFragmentToInvoiceAddressFragment(custId,
        orderData)

    fun actionMyAccountFragmentToNotificationPreferenceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAccountFragment_to_notificationPreferenceFragment)

    fun actionMyAccountFragmentToEditProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAccountFragment_to_editProfileFragment)

    fun actionMyAccountFragmentToLanguageSelectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAccountFragment_to_languageSelectionFragment)

    fun actionMyAccountFragmentToInvoiceOrdersFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAccountFragment_to_invoiceOrdersFragment)

    fun actionMyAccountFragmentToContactUsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAccountFragment_to_contactUsFragment)

    fun actionMyAccountFragmentToCMSFragment(dynamicTitle: String, slug: String): NavDirections =
        ActionMyAccountFragmentToCMSFragment(dynamicTitle, slug)
  }
}
