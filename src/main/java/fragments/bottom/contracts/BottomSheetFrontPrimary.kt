/*
 * Extends the front contract with sign-in and sign-out, unlock, expand, closing by KType, and
 * opening recent messages or calls.
 */
package fragments.bottom.contracts

import android.os.Parcelable
import kotlin.reflect.KType

interface BottomSheetFrontPrimary: BottomSheetFront {
    fun leavePrimary()
    fun onSignIn(additional: Parcelable?)
    fun onSignOut()
    fun unlock()
    fun closeFragmentByType(type: KType)

    fun expand()

    fun openRecentMessages()
    fun openCalls()
}
