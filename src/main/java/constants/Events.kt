/*
 * Defines string keys for app events such as favourites, friend requests, contact sync,
 * invitations, location settings, profiles and blips; each value matches its constant name except
 * locationSettginChanged and onBlip, whose values differ.
 */
package constants

object Events {
    const val addFavourite = "addFavourite"

    const val onShowFriendRequests = "onShowFriendRequests"
    const val onLeaveChat = "onLeaveChat"

    const val incrimentFriendRequest = "incrimentFriendRequest"
    const val acceptFriendRequests = "acceptFriendRequests"
    const val rejectFriendRequests = "rejectFriendRequests"
    const val cancelSendingInvitation = "cancelSendingInvitation"
    const val deleteContact = "deleteContact"

    const val syncContacts = "syncContacts"
    const val onSyncContactsSuccess = "onSyncContactsSuccess"
    const val receivedFriendRequests = "receivedFriendRequests"
    const val sendInvitation = "sendInvitation"
    const val locationSettginChanged = "locationSettingChanged"

    const val onShowFriendProfile = "onShowFriendProfile"

    const val onBlip = "blip"

}
