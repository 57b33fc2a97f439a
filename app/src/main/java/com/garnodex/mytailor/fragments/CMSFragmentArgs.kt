/*
 * Carries the two required string navigation arguments, "dynamicTitle" and "slug", and converts
 * them to and from a Bundle under those same keys. toBundle writes both values. fromBundle reads
 * them back and throws IllegalArgumentException if either key is absent or holds null.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class CMSFragmentArgs(val dynamicTitle: String, val slug: String) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("dynamicTitle", this.dynamicTitle)
        result.putString("slug", this.slug)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CMSFragmentArgs {
            bundle.classLoader = CMSFragmentArgs::class.java.classLoader
            // The containsKey check comes before the null check because getString returns null
            // both for a missing key and for a stored null. Checking separately lets each
            // exception message say which case happened.
            if (!bundle.containsKey("dynamicTitle")) {
                throw IllegalArgumentException("Required argument \"dynamicTitle\" is missing and " +
                        "does not have an android:defaultValue")
            } else {
                val dynamicTitle = bundle.getString("dynamicTitle")
                if (dynamicTitle == null) {
                    throw IllegalArgumentException("Argument \"dynamicTitle\" is marked as non-null " +
                            "but was passed a null value.")
                } else if (!bundle.containsKey("slug")) {
                    throw IllegalArgumentException("Required argument \"slug\" is missing and does" +
                            " not have an android:defaultValue")
                } else {
                    val slug = bundle.getString("slug")
                    if (slug == null) {
                        throw IllegalArgumentException("Argument \"slug\" is marked as non-null but " +
                                "was passed a null value.")
                    } else {
                        return CMSFragmentArgs(dynamicTitle, slug)
                    }
                }
            }
        }
    }
}
