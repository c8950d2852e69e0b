/*
 * Message delivery statuses whose SerializedName matches their value, so Gson JSON and
 * StatusConverter use the same string for each constant.
 */
package entities.enums

import com.google.gson.annotations.SerializedName

enum class Status(val value: String) {
    @SerializedName("error")
    ERROR("error"),
    @SerializedName("pending")
    PENDING("pending"),
    @SerializedName("sent")
    SENT("sent"),
    @SerializedName("sent_from_other_device")
    SENT_FROM_OTHER_DEVICE("sent_from_other_device"),
    @SerializedName("received")
    RECEIVED("received"),
    @SerializedName("read")
    READ("read"),
}
