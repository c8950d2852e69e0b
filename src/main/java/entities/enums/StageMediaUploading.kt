/*
 * Media transfer stages; StageMediaUploadingConverter stores num, so num values must stay unique.
 */
package entities.enums

enum class StageMediaUploading(val num: Int) {
    PREVIEW(0),
    IN_PROGRESS(1),
    NONE(2),
    CANCELLED(3),
    IN_PROGRESS_DOWNLOAD(4)
}
