/*
 * Integer codes one through nine, one for each chat row kind: sender and recipient text, image and
 * video, additional, date divider and charge info.
 */
package chat

class MessageLayout {
    companion object {
        const val senderText = 1
        const val recipientText = 2
        const val senderImage = 3
        const val recipientImage = 4
        const val senderVideo = 5
        const val recipientVideo = 6
        const val additional = 7
        const val divideDate = 8
        const val chargeInfo = 9
    }
}
