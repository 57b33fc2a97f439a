/*
 * Reports an image pick result: a File, or a nullable failure reason.
 */
package com.garnodex.mytailor.interfaces

import java.io.File

interface ImagePickerCallback{
    fun onImagePickSuccess(file: File)
    fun onImagePickFail(reason: String?)
}
