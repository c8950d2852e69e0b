/*
 * Message kinds numbered 1 to 9, with text, image and video each split into sender and recipient
 * variants.
 */
package entities.enums

enum class MessageType(val number:Int) {
    SENDER_TEXT(1),
    RECIPIENT_TEXT(2),
    SENDER_IMAGE(3),
    RECIPIENT_IMAGE(4),
    SENDER_VIDEO(5),
    RECIPIENT_VIDEO(6),
    ADDITIONAL(7),
    DIVIDE_DATE(8),
    CHARGE_INFO(9)
}
