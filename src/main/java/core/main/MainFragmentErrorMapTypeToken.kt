package core.main

import com.google.gson.reflect.TypeToken

import java.util.HashMap

/**
 * Type token for Gson to parse error maps.
 */
class MainFragmentErrorMapTypeToken internal constructor() : TypeToken<HashMap<String, Any>>()
