/*
 * Exposes the root database's recent messages as an observable of paged lists, building a new
 * observable on every call.
 */
package entities.vm

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.paging.RxPagedListBuilder
import entities.data.common.RecentMessage
import io.reactivex.Observable
import androidx.paging.PagedList
import utils.DBManager

class RecentMessageViewModel : ViewModel() {

    fun messages(context: Context): Observable<PagedList<RecentMessage>> {
        val dao = DBManager.Root.getInstance(context = context).recentMessageDao
        // Pages hold 200 items, and a new PagedList is emitted whenever the DAO's data source is
        // invalidated.
        val pool = RxPagedListBuilder(dao.load(), 200).buildObservable()
        return pool
    }

}
