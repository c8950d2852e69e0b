/*
 * Defines the main screen contract on top of back stack and bottom sheet navigation. It adds map
 * coordinates and location updates, intent and chat handling, showing XPoints, posts and discover
 * content, and sign-in, sign-out and drawer callbacks.
 */
package core.main.contracts

import android.content.Intent
import android.os.Bundle

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds

import contracts.common.SupportBackStack

import entities.data.applications.EventDetailsCorrect
import entities.data.applications.PointPost
import entities.data.common.Invite

import map.MapActions

import zenrolor.models.XPointDetails

interface Main : SupportBackStack, BottomNavigation {

    fun getCoordinates(): LatLng?

    fun onNewIntent(intent: Intent)
    fun openChat(intent: Intent?)

    fun onLocationReceived(latitude: Double, longitude: Double, visibleRegion: LatLngBounds?)
    fun executeAction(action: MapActions, data: Bundle?)

    fun createXPoint()
    fun openCreateSomething()

    fun showXPoint(xPoint: XPointDetails)
    fun showXPointThenEvent(xPoint: XPointDetails, event: EventDetailsCorrect)
    fun showPost(post: PointPost)
    fun showDiscover(any: Any)

    fun onSignIn(invite: Invite?)
    fun onSignOut()

    /**
     * Implementations cannot declare their own default, so callers that omit the argument always
     * pass null.
     */
    fun onCollapseSecondary(bundle: Bundle? = null)
    fun onDrawerOpened()
}
