/*
 * Lets the user choose between entering a new customer and picking an existing one, then navigates
 * to the matching screen. Taps on the cards set selectedType and call setSelection, which
 * refreshes the two tick images. The next arrow calls navigateToNextScreen, which branches on
 * selectedType and forwards clothType, plus gender on the new-customer route, from this fragment's
 * navigation arguments. Until a card is tapped, selectedType is -1 and the arrow does nothing.
 */
package com.garnodex.mytailor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseFragment

class GenderSelectionFragment : BaseFragment(), View.OnClickListener {
    val args: GenderSelectionFragmentArgs by navArgs()
    /**
     * -1 means no choice yet. onClick only ever assigns TYPE_NEW_CUSTOMER or
     * TYPE_EXISTING_CUSTOMER.
     */
    var selectedType = -1
    private val TYPE_EXISTING_CUSTOMER = 1
    private val TYPE_NEW_CUSTOMER = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_gender_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        requireView().findViewById<CardView>(R.id.cardMale).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardFemale).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardNewCustomer).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardSelectExistingCustomer).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.imgNext).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        countItemClick()
        // Each branch compares the clicked view against a fresh lookup by id. The male, female and
        // new-customer cards all map to the new-customer type, so tapping a gender card does not
        // record a gender in this fragment.
        if (v == requireView().findViewById<AppCompatImageView>(R.id.imgNext))
            navigateToNextScreen()
        else if (v == requireView().findViewById<CardView>(R.id.cardMale)
            || v == requireView().findViewById<CardView>(R.id.cardFemale)
            || v == requireView().findViewById<CardView>(R.id.cardNewCustomer)
        ) {
            selectedType = TYPE_NEW_CUSTOMER
            setSelection()
        } else if (v == requireView().findViewById<CardView>(R.id.cardSelectExistingCustomer)) {
            selectedType = TYPE_EXISTING_CUSTOMER
            setSelection()
        }
    }

    fun setSelection() {
        // Both images are reset first, so at most one shows the selected icon after each change.
        requireView().findViewById<AppCompatImageView>(R.id.imgNewCustomer).setImageResource(R.drawable.ic_without_select)
        requireView().findViewById<AppCompatImageView>(R.id.imgExistingCustomer).setImageResource(R.drawable.ic_without_select)
        if (selectedType == TYPE_NEW_CUSTOMER)
            requireView().findViewById<AppCompatImageView>(R.id.imgNewCustomer).setImageResource(R.drawable.ic_selected)
        else if (selectedType == TYPE_EXISTING_CUSTOMER)
            requireView().findViewById<AppCompatImageView>(R.id.imgExistingCustomer).setImageResource(R.drawable.ic_selected)
    }

    fun navigateToNextScreen() {
        if (selectedType == TYPE_NEW_CUSTOMER) {
            // The first argument is passed as null. gender and clothType come unchanged from this
            // fragment's args, while the existing-customer route passes true and clothType only.
            val action = GenderSelectionFragmentDirections.actionGenderSelectionFragmentToCustomerInformationFragment(null, args.gender, args.clothType)
            findNavController().navigate(action)
        } else if (selectedType == TYPE_EXISTING_CUSTOMER) {
            val action = GenderSelectionFragmentDirections.actionGenderSelectionFragmentToCustomersFragment(true, args.clothType)
            findNavController().navigate(action)
        }
    }
}
