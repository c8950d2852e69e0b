// A small replacement for the image cropping view library com.isseiaoki.simplecropview, which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package com.isseiaoki.simplecropview.callback

/** Told on the main thread whether CropImageView.load(uri).execute(..) could show the picture. */
interface LoadCallback {
    fun onSuccess()
    fun onError(e: Throwable?)
}
