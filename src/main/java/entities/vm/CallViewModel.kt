/*
 * Exposes the root database's calls as an observable of paged lists, building a new observable on
 * every call.
 */
package entities.vm

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.paging.RxPagedListBuilder
import entities.data.common.Call
import io.reactivex.Observable
import androidx.paging.PagedList
import utils.DBManager

class CallViewModel : ViewModel() {

    fun calls(context: Context): Observable<PagedList<Call>> {
        val dao = DBManager.Root.getInstance(context = context).callDao
        // Pages hold 200 items, and a new PagedList is emitted whenever the DAO's data source is
        // invalidated.
        val pool = RxPagedListBuilder(dao.load(), 200).buildObservable()
        return pool
    }

}
