/*
 * Dialog that offers a call, a text message or a WhatsApp chat for one phone number. onCreate
 * reads the number from the arguments and puts the dialling code of the current network's country
 * in front of it. All three actions then use that same number. Calling goes through Utils and
 * texting opens an sms: link. WhatsApp opens a send link when the app is installed and otherwise
 * offers its store listing. Errors when starting the SMS or WhatsApp activity are shown in an
 * alert.
 */
package com.garnodex.mytailor.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseDialog
import com.garnodex.mytailor.util.AlertMessage
import com.garnodex.mytailor.util.AlertMessageCallback
import com.garnodex.mytailor.util.LogHelper
import com.garnodex.mytailor.util.Utils
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

class PhoneNumberHandleDialog : BaseDialog(), View.OnClickListener {

    /**
     * An instance property, read through the new instance inside newInstance.
     */
    private val ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER"

    private var phoneNumber: String? = null

    companion object {
        @JvmStatic
        fun newInstance(phoneNumber: String): PhoneNumberHandleDialog {
            val frag = PhoneNumberHandleDialog()
            val args = Bundle()
            args.putString(frag.ARG_PHONE_NUMBER, phoneNumber)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        if (null != bundle) {
            phoneNumber = bundle.getString(ARG_PHONE_NUMBER)
        }

        // Prefix the number with the dialling code of the current network's country
        val telephonyManager =
            mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkCountryIso is the lower-case ISO code of the network the device is registered on.
        // The fixed English locale keeps the upper-casing from changing letters under locales such
        // as Turkish.
        val countryCode = telephonyManager.networkCountryIso.toUpperCase(Locale.ENGLISH)
        val phoneNumberUtil = PhoneNumberUtil.createInstance(mContext)
        // Region "IN" gives 91, so "9876543210" becomes "+919876543210". An unknown or empty
        // region gives 0, and the number is then left as it was entered.
        val dialCode = phoneNumberUtil.getCountryCodeForRegion(countryCode)
        if (dialCode != 0) phoneNumber = "+$dialCode$phoneNumber"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_phone_number_handle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    /**
     * All four views share this dialog as their listener, and onClick tells them apart by
     * comparing against fresh lookups.
     */
    override fun bindViews() {
        requireView().findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llCall).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llMessage).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llWhatsApp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<AppCompatImageView>(R.id.imgClose))
            dismiss()
        else if (v == requireView().findViewById<LinearLayout>(R.id.llCall)) {

            // The number passed here is the prefixed one, or the number as entered when no
            // dialling code was found.
            Utils.opnePhoneDialer(mContext, phoneNumber)

        } else if (v == requireView().findViewById<LinearLayout>(R.id.llMessage)) {
            try {
                // Any failure to start, such as no app for sms: links, is caught and its message
                // is shown.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("sms:$phoneNumber")
                startActivity(intent)
            } catch (e: Exception) {
                AlertMessage.showMessage(mContext, e.message)
            }
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llWhatsApp)) {

            if (isWhatsAppInstalled())
                openWhatsApp()
            else
                showWhatsAppInstallationDialog()

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that is the only case
     * that gives false.
     */
    private fun isWhatsAppInstalled(): Boolean {
        var whatsappInstalled: Boolean
        try {
            val packageManager = mContext.packageManager
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            whatsappInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
            whatsappInstalled = false
        }
        return whatsappInstalled
    }

    private fun openWhatsApp() {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            // setPackage limits the link to WhatsApp, so it does not open in a browser or another
            // app.
            val url = "https://api.whatsapp.com/send?phone=$phoneNumber"
            intent.setPackage("com.whatsapp")
            intent.data = Uri.parse(url)
            // When WhatsApp cannot resolve the link, nothing is started and no message is shown.
            if (intent.resolveActivity(mContext.packageManager) != null) {
                startActivity(intent)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
            AlertMessage.showMessage(mContext, e.message)
        }
    }

    /**
     * After the user confirms, the market: link is tried first. If no store app handles it, the
     * same listing opens as a web link.
     */
    fun showWhatsAppInstallationDialog() {
        AlertMessage.showMessage(mContext, getString(R.string.whats_app_not_installed),
            getString(R.string.install), getString(R.string.cancel), object : AlertMessageCallback() {
                override fun onPositiveButtonClick() {
                    super.onPositiveButtonClick()
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.whatsapp")
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                            )
                        )
                    }
                }
            })

    }

}
