/*
 * Shows a reminder with a title and message and plays a sound when it appears. newInstance puts
 * the two strings in the arguments, onCreate reads them back, and onViewCreated fills the views
 * and starts the sound. refreshValue can later replace the text of an open dialog; it plays the
 * sound again only when no sound is playing. The dialog cannot be cancelled, so OK is the only way
 * out: it stops the sound, notifies callback and dismisses. The mediaPlayer field is shared by
 * these paths, and each path that ends the sound releases the player and sets the field to null.
 */
package com.garnodex.mytailor.dialogs

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnodex.mytailor.R
import com.garnodex.mytailor.common.BaseDialog
import com.garnodex.mytailor.interfaces.ReminderDialogClickCallback
import com.garnodex.mytailor.util.LogHelper
import kotlinx.android.synthetic.main.dialog_reminder.*

class ReminderDialog : BaseDialog() {
    //------------------Constants Values------------------//
    private val ARG_TITLE = "ARG_TITLE"
    private val ARG_MESSAGE = "ARG_MESSAGE"

    //------------------Objects------------------//
    var callback: ReminderDialogClickCallback? = null
    var mediaPlayer : MediaPlayer? = null

    //------------------Bundle Values------------------//
    private var title: String? = null
    private var message: String? = null

    companion object {
        @JvmStatic
        fun newInstance(title: String?, message: String?, ) =
            ReminderDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString(ARG_TITLE)
            message = it.getString(ARG_MESSAGE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun bindViews() {
        txtTitle.text = title
        txtMessage.text = message

        playSound()

        btnOK.setOnClickListener {
            // Nulling the field after release means refreshValue treats the player as absent and
            // creates a new one, and onDestroy does not release it twice.
            mediaPlayer?.release()
            mediaPlayer = null
            if (callback != null) {
                callback?.onRemindersOKButtonClick()
            }
            dismiss()
        }
    }

    fun refreshValue(title:String?, message: String?) {
        txtTitle.text = title
        txtMessage.text = message
        // A null player, or one that finished its clip, gets a new sound; a player still sounding
        // is left alone, so several quick refreshes give one sound.
        if (mediaPlayer == null || mediaPlayer?.isPlaying == false) {
            // play sound if media is not playing.
            playSound()
        }
    }

    override fun onStart() {
        super.onStart()
        // With isCancelable false, Back and taps outside do not close the dialog.
        isCancelable = false
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    private fun playSound() {
        try {
            // A finished player is released before the next one replaces it.
            mediaPlayer?.release()
            // MediaPlayer.create returns null when it cannot prepare the clip, and the ?. on start
            // then skips playback.
            mediaPlayer = MediaPlayer.create(mContext, R.raw.reminder)
            mediaPlayer?.start()
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }
}
