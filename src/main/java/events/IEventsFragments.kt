/*
 * Callbacks an events screen exposes for event creation, user points, loading state and paging.
 */
package events

import android.content.Intent
import entities.data.map.XPoint

interface IEventsFragments {
    fun updateLocalEventMinDate()
    fun createSuccess(data: Intent)
    fun getUserXPoints(): List<XPoint>?
    fun toggleLoading(stateEnabled: Boolean)
    fun goToNextPage()
}
