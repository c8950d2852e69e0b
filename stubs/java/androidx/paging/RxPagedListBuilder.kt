// A small replacement for RxPagedListBuilder of androidx.paging:paging-rxjava2, which no registry here serves: only
// the members the app calls, built on paging-common's PagedList.Builder and DataSource.Factory. Own code.
package androidx.paging

import androidx.arch.core.executor.ArchTaskExecutor

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Cancellable
import io.reactivex.schedulers.Schedulers

/**
 * Builds an Observable of PagedLists over a DataSource.Factory: each subscription creates a DataSource and emits a
 * PagedList of it, and each time that DataSource is invalidated (say, its table changed) a new one is created and a
 * new PagedList emitted, starting at the last list's position. Lists are built (and pages loaded) on the IO executor
 * and delivered on the main thread.
 */
class RxPagedListBuilder<Key, Value>(
    private val dataSourceFactory: DataSource.Factory<Key, Value>,
    private val config: PagedList.Config
) {

    constructor(dataSourceFactory: DataSource.Factory<Key, Value>, pageSize: Int) :
        this(dataSourceFactory, PagedList.Config.Builder().setPageSize(pageSize).build())

    fun buildObservable(): Observable<PagedList<Value>> {
        val fetchExecutor = ArchTaskExecutor.getIOThreadExecutor()
        val notifyExecutor = ArchTaskExecutor.getMainThreadExecutor()
        return Observable.create(PagedListSource(fetchExecutor, notifyExecutor))
            .subscribeOn(Schedulers.from(fetchExecutor))
            .observeOn(Schedulers.from(notifyExecutor))
    }

    private inner class PagedListSource(
        private val fetchExecutor: java.util.concurrent.Executor,
        private val notifyExecutor: java.util.concurrent.Executor
    ) : ObservableOnSubscribe<PagedList<Value>>, DataSource.InvalidatedCallback, Cancellable, Runnable {

        private lateinit var emitter: ObservableEmitter<PagedList<Value>>
        private var dataSource: DataSource<Key, Value>? = null
        private var list: PagedList<Value>? = null

        override fun subscribe(emitter: ObservableEmitter<PagedList<Value>>) {
            this.emitter = emitter
            emitter.setCancellable(this)
            run()
        }

        /** Builds and emits the next list, on the fetch executor. */
        @Synchronized
        override fun run() {
            if (emitter.isDisposed) return
            emitter.onNext(createPagedList())
        }

        override fun onInvalidated() {
            if (!emitter.isDisposed) fetchExecutor.execute(this)
        }

        @Synchronized
        override fun cancel() {
            dataSource?.removeInvalidatedCallback(this)
        }

        private fun createPagedList(): PagedList<Value> {
            val initialKey = list?.lastKey
            var next: PagedList<Value>
            do {
                dataSource?.removeInvalidatedCallback(this)
                val source = dataSourceFactory.create()
                source.addInvalidatedCallback(this)
                dataSource = source
                @Suppress("UNCHECKED_CAST")
                next = PagedList.Builder(source, config)
                    .setNotifyExecutor(notifyExecutor)
                    .setFetchExecutor(fetchExecutor)
                    .setInitialKey(initialKey as Key?)
                    .build()
            } while (next.isDetached)
            list = next
            return next
        }
    }
}
