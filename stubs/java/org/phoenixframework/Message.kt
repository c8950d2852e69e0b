// A small replacement for the Phoenix channels client library (org.phoenixframework), which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package org.phoenixframework

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * One frame of the Phoenix channels protocol (v1, a JSON object {topic, event, payload, ref}) as the callbacks see it.
 * [payload] is the whole payload object as JSON text; for a reply that is {"status": .., "response": ..}.
 * [status] and [reason] are set for replies only: the reply's status ("ok", "error", or "timeout" when no reply came)
 * and the response's "reason", if it has one.
 */
class Message internal constructor(
    val topic: String,
    val event: String,
    val payload: String?,
    val ref: String?,
    val status: String? = null,
    val reason: String? = null
) {
    override fun toString(): String = "Message(topic=$topic, event=$event, ref=$ref, status=$status, payload=$payload)"

    internal companion object {
        const val REPLY = "phx_reply"

        /** Reads a frame; null when the text is no JSON object with a topic and an event. */
        fun parse(text: String): Message? {
            val json = try {
                JsonParser.parseString(text)
            } catch (e: Exception) {
                return null
            }
            if (!json.isJsonObject) return null
            val frame = json.asJsonObject
            val topic = frame.text("topic") ?: return null
            val event = frame.text("event") ?: return null
            val payload = frame.get("payload")?.takeUnless { it.isJsonNull }
            val ref = frame.text("ref")
            if (event != REPLY || payload == null || !payload.isJsonObject) {
                return Message(topic, event, payload?.toString(), ref)
            }
            val reply = payload.asJsonObject
            val response = reply.get("response")?.takeIf { it.isJsonObject }?.asJsonObject
            return Message(topic, event, payload.toString(), ref, reply.text("status"), response?.text("reason"))
        }

        /** The frame as sent: [payload] must be JSON text of an object (an empty one when null). */
        fun frame(topic: String, event: String, payload: String?, ref: String): String {
            val body: JsonElement = if (payload == null) JsonObject() else JsonParser.parseString(payload)
            require(body.isJsonObject) { "The payload of $event must be a JSON object" }
            return JsonObject().apply {
                addProperty("topic", topic)
                addProperty("event", event)
                add("payload", body)
                addProperty("ref", ref)
            }.toString()
        }

        private fun JsonObject.text(name: String): String? =
            get(name)?.takeIf { it.isJsonPrimitive }?.asString
    }
}
