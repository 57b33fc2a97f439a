/*
 * Shows the signed-in user's account screen: a header filled from the stored user, plus a list of
 * rows whose taps all go through one click handler. That handler either moves to another screen
 * through the navigation controller, opens the subscription dialog, or asks the user to confirm
 * logout. The options menu adds an edit-profile item. The last subscription dialog shown is kept
 * in a field so that activity results reaching this fragment can be passed on to it. onCreateView
 * must enable the menu, and onViewCreated wires the listeners once the layout exists.
 */
package com.garnodex.mytailor.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.garnodex.mytailor.R
import com.garnodex.mytailor.activity.MainActivity
import com.garnodex.mytailor.common.BaseFragment
import com.garnodex.mytailor.dialogs.SubscriptionDialog
import com.garnodex.mytailor.interfaces.UserSubscriptionCallback
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.Utils
import kotlinx.android.synthetic.main.fragment_my_account.*

class MyAccountFragment : BaseFragment(), View.OnClickListener {

    // Points to the most recently shown subscription dialog; it stays null until Remove Ads is
    // first tapped and is replaced on every later tap.
    var subscriptionDialog: SubscriptionDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call the framework never calls onCreateOptionsMenu for this fragment, so
        // the edit-profile item would not appear.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_my_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView has returned the inflated layout, because the synthetic view
        // properties used in bindViews are looked up in the fragment's view, which does not exist
        // earlier.
        bindViews()
    }

    override fun bindViews() {
        txtMyOrders.setOnClickListener(this)
        txtManageInvoiceAddress.setOnClickListener(this)
        txtInvoices.setOnClickListener(this)
        txtResetPassword.setOnClickListener(this)
        txtNotificationPreference.setOnClickListener(this)
        txtLanguage.setOnClickListener(this)
        txtRemoveAdds.setOnClickListener(this)
        txtAboutUS.setOnClickListener(this)
        txtPrivacyPolicy.setOnClickListener(this)
        txtContactUs.setOnClickListener(this)
        btnLogout.setOnClickListener(this)

        // If no user is stored, the picture, name and email keep whatever the layout shows by
        // default.
        val user = preferenceManager.getUser()

        if (user != null) {
            Utils.loadProfilePicture(mContext, user.profilePicture, imgUser)
            txtUserName.text = user.firstName
            txtEmail.text = user.email
        }
    }

    override fun onClick(v: View?) {
        // Called for every click before any branch is chosen, including logout and Remove Ads.
        countItemClick()
        // Views are matched by reference against the views registered in bindViews, so each of the
        // eleven registered views falls into exactly one branch.
        if (v == txtMyOrders) {
            findNavController().navigate(R.id.action_myAccountFragment_to_ordersFragment)
        } else if (v == txtManageInvoiceAddress) {
            findNavController().navigate(R.id.action_myAccountFragment_to_invoiceAddressFragment)
        } else if (v == txtInvoices) {
            findNavController().navigate(R.id.action_myAccountFragment_to_invoiceOrdersFragment)
        } else if (v == txtResetPassword) {
            findNavController().navigate(R.id.action_myAccountFragment_to_resetPasswordFragment)
        } else if (v == txtNotificationPreference) {
            findNavController().navigate(R.id.action_myAccountFragment_to_notificationPreferenceFragment)
        } else if (v == txtLanguage) {
            findNavController().navigate(R.id.action_myAccountFragment_to_languageSelectionFragment)
        } else if (v == txtRemoveAdds) {
            showRemoveAdsDialog();
        } else if (v == txtAboutUS) {
            val dynamicTitle = getString(R.string.about_us)
            // The About Us and Privacy Policy branches differ only in the localized title and the
            // fixed slug passed to the same CMS destination.
            val action = MyAccountFragmentDirections.actionMyAccountFragmentToCMSFragment(dynamicTitle, "about_us")
            findNavController().navigate(action)
        } else if (v == txtPrivacyPolicy) {
            val dynamicTitle = getString(R.string.privacy_policy)
            val action = MyAccountFragmentDirections.actionMyAccountFragmentToCMSFragment(dynamicTitle, "privacy_policy")
            findNavController().navigate(action)
        } else if (v == txtContactUs) {
            findNavController().navigate(R.id.action_myAccountFragment_to_contactUsFragment)
        } else if (v == btnLogout) {
            logoutConfirmation()
        }
    }

    private fun showRemoveAdsDialog() {
        // A new dialog is built on each tap, and its success callback is set before show, so a
        // subscription success is routed to onSubscriptionSuccess.
        subscriptionDialog = SubscriptionDialog()
        subscriptionDialog?.userSubscriptionCallback = object : UserSubscriptionCallback {
            override fun onUserSubscriptionSuccess() {
                onSubscriptionSuccess()
            }
        }
        subscriptionDialog?.show(childFragmentManager, null)
    }

    private fun logoutConfirmation() {
        // Logout runs only from the positive button; the cancel button leaves the user signed in.
        AlertMessage.showMessage(mContext, getString(R.string.logout), getString(R.string.logout_confirmation), getString(R.string.logout), getString(R.string.cancel), object : AlertMessageCallback() {
            override fun onPositiveButtonClick() {
                // If the fragment is detached, activity is null and the logout call is skipped by
                // the safe call.
                super.onPositiveButtonClick()
                (activity as MainActivity?)?.callAPILogout()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_profile_menu, menu)
        // The fragment's item is inflated before the base class adds anything to the same menu.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After starting navigation this still returns the base class result rather than true.
        if (item.itemId == R.id.menuEditProfile) {
            findNavController().navigate(R.id.action_myAccountFragment_to_editProfileFragment)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When no dialog has been shown, the safe call makes this a no-op; otherwise only the
        // latest dialog receives the result.
        subscriptionDialog?.onActivityResult(requestCode, resultCode, data)
    }
}
