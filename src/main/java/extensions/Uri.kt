/*
 * Extension functions that turn an Android Uri into a file-system path, a display name or an image
 * check. getRealPath uses the three authority predicates to spot document Uris. It maps
 * external-storage ids straight to a path. It rewrites downloads and media ids into a content Uri
 * plus an _id selection, then reads the DATA column. File Uris return their path as is.
 * getRealPath and getFileName catch exceptions, log them under the shared tag and return null.
 */
package extensions

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import constants.Constants
import java.io.File

/**
 * Prefix that marks log messages from this file.
 */
private const val stackPath = "extensions.uri"

/**
 * A Uri with a null authority never matches, so all three predicates give false for it.
 */
fun isExternalStorageDocument(uri: Uri) = "com.android.externalstorage.documents" == uri.authority
fun isDownloadsDocument(uri: Uri) = "com.android.providers.downloads.documents" == uri.authority
fun isMediaDocument(uri: Uri) = "com.android.providers.media.documents" == uri.authority


/**
 * Get a file's actual path from a URI.
 */
@SuppressLint("Recycle")
fun Uri.getRealPath(context: Context): String? {

	try {

		var uri: Uri? = null
		var selection: String? = null
		var selectionArgs: Array<String>? = null

		if (DocumentsContract.isDocumentUri(context.applicationContext, this)) {
			if (isExternalStorageDocument(this)) {

				val documentId = DocumentsContract.getDocumentId(this)
				val split = documentId.split(":")
				// The document id has the form "volume:relative/path". Only the primary volume is
				// mapped: the rest is appended to primary external storage, so "primary:DCIM/a.jpg"
				// becomes "<root>/DCIM/a.jpg". Other volumes give null.
				if (!"primary".equals(split[0], true)) return null
				return StringBuilder(Environment.getExternalStorageDirectory().absolutePath).append("/").append(split[1]).toString()

			} else if (isDownloadsDocument(this)) {

				val documentId = DocumentsContract.getDocumentId(this)
				// A downloads id that is not a number throws NumberFormatException here, which the
				// catch below turns into null.
				uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), documentId.toLong())

			} else if (isMediaDocument(this)) {

				val documentId = DocumentsContract.getDocumentId(this)
				val split = documentId.split(":")

				// An unknown media type leaves uri null, so the document Uri itself is queried,
				// still with the _id selection.
				when (split[0]) {
					"image" -> uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					"video" -> uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
					"audio" -> uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
				}
				selection = "_id=?"
				// An id with no colon throws IndexOutOfBoundsException here, which ends in null.
				selectionArgs = arrayOf(split[1])
			}
		}

		// Non-document Uris reach here with uri null and no selection, so they are queried as
		// given.
		val contentUri = uri ?: this

		when (contentUri.scheme) {
			ContentResolver.SCHEME_CONTENT -> {

				// Only the DATA column is requested, and a null cursor gives null.
				val cursor = context.contentResolver.query(contentUri, arrayOf(MediaStore.Images.Media.DATA), selection, selectionArgs, null) ?: return null

				cursor.use { it ->
					if (!it.moveToFirst()) {
						Log.e(Constants.GLOBAL_TAG, "${stackPath}.getFilePath [Error] Cursor doesn't have rows")
						return null
					}
					val idx = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
					if (idx != -1) {

						val str = it.getString(idx)

						// A stored path is returned only if it exists on disk; otherwise control
						// falls through to the final null.
						if (File(str).exists()) {
							return str
						}
					}
				}
			}

			ContentResolver.SCHEME_FILE -> {
				// File Uris skip the existence check that content Uris get.
				return contentUri.path
			}
		}

		return null

	} catch (e: Exception) {
		Log.e(Constants.GLOBAL_TAG, "${stackPath}.getRealPath ${e.localizedMessage}")
	}

	return null
}

/**
 * Returns true if the file a Uri points to is an image[MIME type is 'image'], false otherwise,
 * or null if the Uri is not a content Uri.
 */
fun Uri.checkIsImage(context: Context): Boolean? {

	if (!scheme.equals(ContentResolver.SCHEME_CONTENT, true)) {
		Log.d(Constants.GLOBAL_TAG, "${stackPath}.checkIsImage [Error]: uri is not of type 'content' ")
		return null
	}

	// A null MIME type becomes "", so it gives false. For example, "image/png" gives "image" and
	// so true.
	return (context.contentResolver.getType(this) ?: "").substringBefore("/") == "image"
}

fun Uri.getFileName(context: Context): String? {

	try {

		val uriString = this.toString()

		if (uriString.startsWith("content://")) {

			context.contentResolver?.query(this, null, null, null, null)?.use { cursor ->

				if (cursor.moveToFirst()) {
					// If the cursor has no DISPLAY_NAME column, getColumnIndex gives -1 and
					// getString throws, so the result is null.
					return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
				}
			}

		} else if (uriString.startsWith("file://")) {
			return File(uriString).name
		}

	} catch (e: Exception) {
		Log.e(Constants.GLOBAL_TAG, "${stackPath}.getFileName, ${e.localizedMessage}")
	}
	return null
}
