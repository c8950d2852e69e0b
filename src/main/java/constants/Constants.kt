/*
 * Holds fixed strings and sizes shared across the app: cloud bundle and media folder names,
 * notification channel identifiers, a notification type enum, basic-auth client credentials and
 * the message page size.
 */
package constants

import core.MyArea

object Constants {
    const val CLOUD_BUNDLE_PICTURE = "xmap_pictures"
    const val CLOUD_BUNDLE_BACKUPS = "xmap_backups"

    const val IMAGES_FOLDER_NAME = "Images"
    const val VIDEO_FOLDER_NAME = "Videos"

    const val MEDIA_FOLDER_NAME = "Media"

    const val chargeMessageId = "9fcfc320-10d9-4f56-8e72-8fc845629571"


    const val notificationChannelMain = "c6b8ab2b-64f2-4f74-911f-80a7c19ce3ce"
    const val notificationChannelMessages = "69d5fa16-a1e0-436a-ab7c-c146617690be"
    const val notificationChannelFriendRequests = "3335fa16-3330-436a-333c-3336617690be"
    const val notificationChannelMissedCalls = "da97e3eb-6dfa-4903-b4a8-ad2b43fe604c"
    const val notificationChannelCalls = "95197f75-5449-4ef2-baa7-b9abf8439e6d"
    const val notificationChannelUpload = "db8bbf33-0424-417f-ba39-3072be02adb0"

    /**
     * Each type pairs a name string with a numeric code; the codes run 1 to 4 in declaration order
     * and are set explicitly, so reordering entries does not change them.
     */
    enum class NotificationType(val nameString: String, val number: Int) {
        MESSAGES("Messages", 1),
        FRIEND_REQUEST("FriendRequests", 2),
        MISSED_CALLS("MissedCalls", 3),
        ACCEPT_REQUEST("AcceptRequests", 4)
    }

    const val basicAuthUsername = "appnet_client"
    const val basicAuthPassword = "<BASIC_AUTH_PASSWORD>"

    const val messagesPageSize = 200

    /**
     * A var, not const: it is read from MyArea.applicationName when Constants is first initialized
     * and can be reassigned at runtime.
     */
    var GLOBAL_TAG: String = MyArea.applicationName
}
