/*
 * Lets a host Activity or Fragment get an image from the gallery or the camera, optionally crop it
 * with CropImage, and receive the result as a local File through ImagePickerCallback. The caller
 * sets options with the chained setters, calls start(), and then passes its own onActivityResult
 * calls to this instance. The request code of each result decides the next step: copy, crop, or
 * call the callback. Files and the camera URI are kept in fields between launching an intent and
 * getting its result, so the same instance must receive that result.
 */
package com.garnodex.mytailor.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.garnodex.mytailor.R
import com.garnodex.mytailor.interfaces.ImagePickerCallback
import com.garnodex.mytailor.util.Constant
import com.garnodex.mytailor.util.Utils
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.io.FileOutputStream

class ImagePicker{

    /**
     * When both flags are false, start() asks the user to choose. If both are true, gallery wins.
     * The dialog sets one of them, so a later start() on this instance skips the dialog.
     */
    var isCameraImage = false
    var isGalleryImage = false
    /**
     * When true, every gallery or camera result goes through CropImage before the callback sees a
     * file.
     */
    var allowCropping = true

    /**
     * These fields carry state from launch to result. fileURI is the FileProvider URI of
     * cameraFile and is reused as the crop input.
     */
    private var galleryFile: File? = null
    private var cameraFile: File? = null
    private var fileURI: Uri? = null

    /**
     * Each constructor sets exactly one host. The intent and crop methods test fragment == null to
     * choose which host launches.
     */
    var activity: Activity? = null
    var fragment: Fragment? = null

    var callback: ImagePickerCallback? = null

    lateinit var mContext: Context

    //============================================================================================
    //                          New Instance
    //============================================================================================

    /**
     * @param activity
     * If using this constructor, don't forgot call setCallback
     */
    constructor(activity: Activity) {
        this.activity = activity
        mContext = activity
    }

    /**
     * @param fragment
     * If using this constructor, don't forgot call setCallback
     */
    constructor(fragment: Fragment) {
        this.fragment = fragment
        // The fragment must be attached here, because the !! throws when its context is null.
        mContext = fragment.context!!
    }

    //============================================================================================
    //                          Config
    //============================================================================================

    /**
     * Set the output callback
     * * @param callback
     */
    fun setCallbackChained(callback: ImagePickerCallback) : ImagePicker {
        this.callback = callback
        return this
    }

    /**
     * Open camera to take a photo
     */
    fun setIsCamera(isCamera: Boolean) : ImagePicker
    {
        isCameraImage = isCamera
        return this
    }

    /**
     * Open gallery to get a photo
     */
    fun setIsGallery(isGallery: Boolean) : ImagePicker
    {
        isGalleryImage = isGallery
        return this
    }

    /**
     * Enable or Disable allow cropping after the user selects an image
     */
    fun allowCropping(allowCropipng: Boolean) : ImagePicker
    {
        allowCropping = allowCropipng
        return this
    }

    /**
     * Call this method after setCallback was called
     */
    fun start() {
        // Only the first matching branch runs, so a chained setIsCamera(true) does nothing while
        // the gallery flag is also set.
        if (isGalleryImage) {
            startGalleryIntent()
        } else if (isCameraImage) {
            startCameraIntent()
        } else {
            // Item 0 of the array maps to gallery and item 1 to camera. Cancel only dismisses the
            // dialog, so no callback is made.
            AlertDialog.Builder(mContext)
                .setItems(R.array.image_pick_actions) { dialog, which_pressed ->
                when (which_pressed) {
                    0 -> {
                        isGalleryImage = true
                        startGalleryIntent()
                    }
                    1 -> {
                        isCameraImage = true
                        startCameraIntent()
                    }
                }
            }.setNegativeButton(R.string.cancel, null).show()
        }
    }

    //============================================================================================
    //                          Intents
    //============================================================================================

    /**
     * Start the intent to pick an image from the gallery
     */
    fun startGalleryIntent() {
        // Any content provider may answer with an image URI. The result comes back to the host's
        // onActivityResult under RC_GALLERY.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.type = "image/*"
        if (fragment == null) {
            activity!!.startActivityForResult(i, Constant.RC_GALLERY)
        } else {
            fragment!!.startActivityForResult(i, Constant.RC_GALLERY)
        }
    }

    /**
     * Start the intent to take a photo with the camera
     */
    fun startCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Create the File where the photo should go
        cameraFile = Utils.getTemporaryFile(mContext)
        // The package name is used as the FileProvider authority. The same call in
        // onActivityResult must use the same authority.
        fileURI = FileProvider.getUriForFile(mContext, mContext.packageName, cameraFile!!)

        // With EXTRA_OUTPUT set, the camera writes into cameraFile. The camera branch of
        // onActivityResult therefore never reads the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI)

        if (fragment == null) {
            activity!!.startActivityForResult(intent, Constant.RC_CAMERA)
        } else {
            fragment!!.startActivityForResult(intent, Constant.RC_CAMERA)
        }
    }

    //============================================================================================
    //                          onActivityResult
    //============================================================================================

    /**
     * Put this method in onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Crop results are matched first, whatever their result code. A cancelled crop matches
        // neither inner branch and ends silently.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                saveCroppedFile(result.uri)
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                setFailureResult(result.error.message)
            }
        }
        else
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Constant.RC_GALLERY) {
                    if (data?.data == null) {
                        setFailureResult(mContext.getString(R.string.not_getting_data_from_intent))
                    } else {
                        // The content is copied into a local temp file first. Cropping then reads
                        // it through this app's own FileProvider URI rather than the foreign one.
                        saveFile(data.data)
                        if (allowCropping)
                        {
                            // The !! relies on saveFile having set galleryFile.
                            val uri = FileProvider.getUriForFile(mContext, mContext.packageName, galleryFile!!)
                            startCropping(uri)
                        } else {

                            setSuccessResult(galleryFile!!)
                        }
                    }
                } else if (requestCode == Constant.RC_CAMERA) {
                    //...Crop image
                    if (allowCropping) {
                        startCropping(fileURI!!)
                    } else {
                        setSuccessResult(cameraFile!!)
                    }
                }
            }
    }

    //============================================================================================
    //                          onRequestPermission
    //============================================================================================

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    //============================================================================================
    //                          Others
    //============================================================================================

    private fun startCropping(fileURI: Uri) {
        // CropImage returns to the same host with CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the top
        // branch of onActivityResult handles.
        if (fragment == null) {
            CropImage.activity(fileURI).start(activity!!)
        } else {
            CropImage.activity(fileURI).start(mContext, fragment!!)
        }
    }

    private fun setFailureResult(failureMessage: String?) {
        // With no callback set, the failure is dropped.
        if (callback != null) callback!!.onImagePickFail(failureMessage)
    }

    /**
     * Both streams are closed by use, even if the copy throws.
     */
    private fun saveFile(uri: Uri?) {
        if (uri != null) {
            galleryFile = Utils.getTemporaryFile(mContext)
            if (galleryFile != null) {
                FileOutputStream(galleryFile!!).use { os ->
                    mContext.contentResolver.openInputStream(uri)?.use { it.copyTo(os) }
                }
            }
        }
    }

    private fun saveCroppedFile(uri: Uri?) {
        if (uri != null) {
            // A new temp file receives the cropped bytes, separate from the gallery and camera
            // files, and it alone goes to the callback.
            val croppedFile = Utils.getTemporaryFile(mContext)
            FileOutputStream(croppedFile).use { os ->
                mContext.contentResolver.openInputStream(uri)?.use { it.copyTo(os) }
            }

            setSuccessResult(croppedFile)
        }
    }

    /**
     * Passes the picked image file to the callback in case of success
     * @param file
     */
    fun setSuccessResult(file: File) {
        // With no callback set, the file is still written but nobody is told.
        if (callback != null) {
            callback!!.onImagePickSuccess(file)
        }
    }

}
