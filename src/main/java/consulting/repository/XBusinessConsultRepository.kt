/*
 * Loads consult business records from a remote service, saves them to a local database through the
 * DAO, and reports outcomes on hot PublishSubjects, which callers must subscribe to before
 * starting a request. A paged fetch or a sync posts a JSON body. Each returned page is stamped
 * with the request's type, inserted off the main thread, then pushed to xBusinessAboutPage, and
 * each finished write signals finishedWriteDB. A sync also reads the local records of that type,
 * sends their ids to an existence check and deletes those the server marks as missing. lastXType
 * is shared state that must be set before the response observer is built.
 */
package consulting.repository

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import consulting.dao.XPointConsultDao
import consulting.models.XPointConsult
import consulting.repository.models.XBusinessAboutPage

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper

import zenrolor.models.XPointMinimDetails

/**
 * The DAO is the only database access; every insert and delete goes through it on the io
 * scheduler.
 */
class XBusinessConsultRepository(private val consultDao: XPointConsultDao) {

    companion object {
        fun createConsultRepository(context: Context): XBusinessConsultRepository {
            // Passes the application context rather than the caller's, so a short-lived context is
            // not handed to the database manager.
            val xPointConsultDao = DBManager.Root.getInstance(context.applicationContext).xPointConsultDao
            return XBusinessConsultRepository(xPointConsultDao)
        }

        fun clearBusinessAboutPage(context: Context) {
            // Resets the stored about-page list by saving an empty list rather than removing the
            // preference.
            Preference.setBusinessAboutPage(context.applicationContext, java.util.ArrayList<XBusinessAboutPage>())
        }

    }

    /**
     * Hot subject: only observers subscribed when an error occurs receive it, and nothing is
     * replayed.
     */
    val finishedRequestError: PublishSubject<Throwable> = PublishSubject.create()

    /**
     * Emits each fetched page after its xType is stamped and its write is scheduled, so the insert
     * may still be running when a subscriber sees the page.
     */
    public val xBusinessAboutPage: PublishSubject<XBusinessAboutPage> = PublishSubject.create()

    fun listXPointConsultWithType(xType: String): Observable<List<XPointMinimDetails>> {
        // Caps the query at 10000 rows, the same page size doSync asks of the server.
        return consultDao.loadAllXPointConsultWithLimit(xType, 10000)
    }

    fun getXPointConsultById(id: String): Single<XPointConsult> {
        return consultDao.getXPointByID(id)
    }

    /**
     * Gets "ok" once per finished insert or delete, including a page whose insert was skipped
     * because its list was empty.
     */
    public val finishedWriteDB: PublishSubject<String> = PublishSubject.create()

    /**
     * Carries the DAO failure wrapped in a new Throwable, so the original error is its cause.
     */
    public val finishedWriteDBError: PublishSubject<Throwable> = PublishSubject.create()

    /**
     * Each request sets this just before calling requestObs, which copies it at that moment, so
     * overlapping requests keep their own type.
     */
    private var lastXType: String? = null
    private var pageNumber = -1

    private fun requestObs(): Observer<XBusinessAboutPage> {
        return object: Observer<XBusinessAboutPage> {
            private var disposable: Disposable? = null
            private val requestXType = lastXType
            override fun onComplete() {
                disposable?.dispose()
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            /**
             * lastXType is captured when the observer is created, so every item is stamped with the
             * type of the request it answers.
             */
            override fun onNext(aboutPage: XBusinessAboutPage) {
                aboutPage.xType = requestXType
                aboutPage.pageData?.forEach {
                    it.xType = requestXType
                }
                // A page without data skips the database write but is still published below.
                if (aboutPage.pageData != null) {
                    writeToDB(aboutPage.pageData!!)
                }

                xBusinessAboutPage.onNext(aboutPage)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                finishedRequestError.onNext(e)
            }
        }
    }

     /**
      * Shared by inserts and deletes; each fromCallable yields Unit, so one onNext means the DAO
      * call returned.
      */
     private fun dbWrite(): Observer<Unit> {
         return object: Observer<Unit> {
             private var disposable: Disposable? = null
             override fun onNext(t: Unit) {
                 finishedWriteDB.onNext("ok")
             }

             override fun onError(e: Throwable) {
                 e.printStackTrace()
                 finishedWriteDBError.onNext(Throwable(e))
             }

             override fun onComplete() {
                 disposable?.dispose()
             }

             override fun onSubscribe(d: Disposable) {
                 disposable = d
             }

         }
    }

    /**
     * With pageSize 20, pageNumber 1 and the default type, the body is
     * {"pagesize":"20","pagenumber":"1","XType":"1"}, with the numbers sent as strings.
     */
    fun getAllBusinessConsult(pageSize: Int, pageNumber: Int, xType: String = "1") {
        this.pageNumber = pageNumber
        val request = JsonObject()
        request.addProperty("pagesize", pageSize.toString())
        request.addProperty("pagenumber", pageNumber.toString())
        request.addProperty("XType", xType)
        lastXType = xType
        val body = RequestBody.create(MediaType.parse("application/json"), request.toString())
        Repository.MyArea.getInstance().loadConsultBusinesses(body)
            .compose(RxHelper().observableTransformer())
            .subscribe(requestObs())
    }

    /**
     * Asks for everything of xType changed since date in one page of up to 10000, without a
     * pagenumber, and starts the stale-record check at the same time; nothing orders the fetched
     * inserts against the deletes.
     */
    fun doSync(xType: String, date: String) {
        val request = JsonObject()
        request.addProperty("updatedSince", date)
        request.addProperty("XType", xType)
        request.addProperty("pagesize", "10000")
        lastXType = xType

        val body = RequestBody.create(MediaType.parse("application/json"), request.toString())
        Repository.MyArea.getInstance().loadConsultBusinesses(body)
            .compose(RxHelper().observableTransformer())
            .subscribe(requestObs())

        // Each emission of the local list, not just the first, starts a new existence request.
        listXPointConsultWithType(xType)
            .compose(RxHelper().observableTransformer())
            .subscribe((dbLoadDelete))
    }

    /**
     * One instance is reused by every doSync call, so the disposable it keeps belongs to the
     * latest subscription.
     */
    private val dbLoadDelete = object : Observer<List<XPointMinimDetails>> {
        private var disposable: Disposable? = null

        override fun onComplete() {
            disposable?.dispose()
        }

        override fun onSubscribe(d: Disposable) {
            this.disposable = d
        }

        override fun onNext(list: List<XPointMinimDetails>) {
            // Only ids are sent; an empty local table still produces a request with an empty list.
            val ids: ArrayList<String> = arrayListOf()
            list.forEach {
                ids.add(it.id)
            }
            requestToDelete(ids)
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }
    }

    // Deletes the local records that the server reports as no longer existing.
    private fun onLoadDelete(): Observer<ResponseBody> {
        return object: Observer<ResponseBody> {
            private var disposable: Disposable? = null

            override fun onComplete() {
                disposable?.dispose()
            }

            override fun onSubscribe(d: Disposable) {
                this.disposable = d
                println("onSubscribe")
            }

            override fun onNext(responseBody: ResponseBody) {

                // A response body can be read only once, so it is parsed here in full.
                val jsonObject = Gson().fromJson(responseBody.string(), JsonObject::class.java)

                if (jsonObject?.has("lst")!!) {
                    val lst = jsonObject!!.getAsJsonArray("lst")
                    // For lst [{"id":"a","exists":true},{"id":"b","exists":false},"x"] only "b"
                    // remains: non-objects and entries whose exists is not false are dropped, as
                    // are entries without an id.
                    val filterLst = lst.filter { t ->
                        when {
                            (t as? JsonObject) != null -> {
                                (t as? JsonObject)?.get("exists")?.asBoolean == false
                            }
                            else -> {
                                false
                            }
                        }
                    }.mapNotNull {
                        (it as? JsonObject)?.get("id")?.asString
                    }
                    // filterLst may be empty; the DAO is still called, and finishedWriteDB still
                    // receives "ok".
                    Observable.fromCallable {
                        consultDao.deleteRecords(filterLst)
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(dbWrite())

                }

            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

        }
    }

    private fun writeToDB(pageData: List<XPointConsult>) {
        Observable.fromCallable {
            writeToDBDisposable(pageData)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(dbWrite())
    }

    private fun writeToDBDisposable(pageData: List<XPointConsult>) {
        // Skipping the insert for an empty list still returns Unit, so dbWrite reports success.
        if (pageData.isNotEmpty()) {
            consultDao.insertXPointConsults(pageData)
        }
    }


    /**
     * The ids ["a","b"] are posted as {"lst":["a","b"]}, and onLoadDelete deletes those the reply
     * marks as missing.
     */
    fun requestToDelete(list: List<String>) {
        val idsArray = JsonArray()
        list.forEach {
            idsArray.add(it)
        }
        val requestIds = JsonObject()
        requestIds.add("lst", idsArray)
        val body = RequestBody.create(MediaType.parse("application/json"), requestIds.toString())

        Repository.MyArea.getInstance().getBusinessExistsRange(body)
            .compose(RxHelper().observableTransformer())
            .subscribe(onLoadDelete())
    }
}
