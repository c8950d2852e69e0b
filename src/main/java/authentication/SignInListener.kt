package authentication

import android.content.SharedPreferences

/**
 * Each flag stays set until the other key also changes, so repeated writes of one key alone never
 * fire.
 */
class SignInListener(private val callback: () -> Unit) : SharedPreferences.OnSharedPreferenceChangeListener {
	
	private var argument1 = false
	private var argument2 = false
	
	override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
		val areEqual = key == "username"
		if (areEqual) {
			argument1 = true
		}
		if (key == "user") {
			argument2 = true
		}
		
		// Fires only once both keys have been written since the last callback
		if (argument1 && argument2) {
			argument1 = false
			argument2 = false
			callback()
		}
	}
}
