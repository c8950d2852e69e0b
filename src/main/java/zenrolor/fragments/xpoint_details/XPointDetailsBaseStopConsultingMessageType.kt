/*
 * A TypeToken subclass that preserves HashMap<String, String> for Gson, as the consult message
 * type does.
 */
package zenrolor.fragments.xpoint_details

import com.google.gson.reflect.TypeToken

class XPointDetailsBaseStopConsultingMessageType internal constructor() : TypeToken<HashMap<String, String>>() {
}
