package zenrolor.models

/**
 * A failed or refused apk upload. The message is the text prepared for the user, e.g. that the
 * file is larger than the upload limit; null when no context was there to build it.
 */
class UploadApkException(message: String?) : Exception(message)
