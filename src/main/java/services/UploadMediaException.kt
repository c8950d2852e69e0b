/*
 * An upload failure that carries a file path to remove and an optional message for the user.
 */
package services

data class UploadMediaException(val msg: String,
                                val filePathToRemove: String, val userMsg: String? = null) : Exception(msg)
