/*
 * Carries a title and a Customer into the customer detail screen as a Bundle and rebuilds them
 * from one. toBundle picks Parcelable or Serializable storage by checking Customer's class at
 * runtime. fromBundle reverses it, falling back to a default title but always requiring the
 * customer.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garnodex.mytailor.model.Customer
import java.io.Serializable

data class CustomerDetailFragmentArgs(
    val dynamicTitle: String = "\"\"",
    val customer: Customer
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle = Bundle().apply {
        putString("dynamicTitle", this@CustomerDetailFragmentArgs.dynamicTitle)
        // Parcelable is checked first, so a Customer implementing both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Customer::class.java)) {
            putParcelable("customer", this@CustomerDetailFragmentArgs.customer as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Customer::class.java)) {
            putSerializable("customer", this@CustomerDetailFragmentArgs.customer as Serializable)
        } else {
            throw UnsupportedOperationException(Customer::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CustomerDetailFragmentArgs {
            // Setting the class loader lets the Bundle unpack the Customer class when reading it.
            bundle.classLoader = CustomerDetailFragmentArgs::class.java.classLoader
            val __dynamicTitle : String
            if (bundle.containsKey("dynamicTitle")) {
                __dynamicTitle = bundle.getString("dynamicTitle") ?:
                        throw IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null but was passed a null value.")
            } else {
                // A missing title falls back to the two-quote default, while a present but null
                // title is rejected above.
                __dynamicTitle = "\"\""
            }
            val __customer : Customer?
            if (bundle.containsKey("customer")) {
                if (Parcelable::class.java.isAssignableFrom(Customer::class.java) ||
                        Serializable::class.java.isAssignableFrom(Customer::class.java)) {
                    // The value is cast back to Customer whichever way it was stored.
                    __customer = bundle.get("customer") as Customer?
                } else {
                    throw UnsupportedOperationException(Customer::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__customer == null) {
                    throw IllegalArgumentException("Argument \"customer\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Unlike the title, customer has no default, so a Bundle without this key always
                // fails.
                throw IllegalArgumentException("Required argument \"customer\" is missing and does not have an android:defaultValue")
            }
            return CustomerDetailFragmentArgs(__dynamicTitle, __customer)
        }
    }
}
