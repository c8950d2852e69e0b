/*
 * Holds the URL of an uploaded video, which may be null.
 */
package entities.data.common

data class VideoUploadResult(val url:String?)
