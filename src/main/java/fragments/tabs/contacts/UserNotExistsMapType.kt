/*
 * Gson TypeToken that captures HashMap of String to Any, so the full generic map type survives
 * erasure when JSON is parsed into it.
 */
package fragments.tabs.contacts

import com.google.gson.reflect.TypeToken

import java.util.HashMap

internal class UserNotExistsMapType : TypeToken<HashMap<String, Any>>()
