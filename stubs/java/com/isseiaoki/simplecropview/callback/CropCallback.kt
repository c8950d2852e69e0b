// A small replacement for the image cropping view library com.isseiaoki.simplecropview, which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package com.isseiaoki.simplecropview.callback

import android.graphics.Bitmap

/** Gets, on the main thread, the picture cut to the crop frame by CropImageView.crop(uri).execute(..), or the error. */
interface CropCallback {
    fun onSuccess(cropped: Bitmap?)
    fun onError(e: Throwable?)
}
