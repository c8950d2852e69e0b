package entities

/**
 * Distinct request codes, 1001 through 1010, so a returned result can be matched to the request
 * that started it.
 */
object MainRequestCodes
{
    const val requestCodeSettings = 1001
    const val requestCodeShouldHandleInvite = 1002
    const val requestCodeCheckVersion = 1003
    const val requestCodeLocation = 1004
    const val requestCodeBackup = 1005
    const val requestCodeSignInForShare = 1006
    const val requestCodeUpdateImageProfile = 1007
    const val requestCodeCreateXPoint = 1008
    const val requestCodeCreateEvent = 1009
    const val requestCodeAuthentication = 1010
}
