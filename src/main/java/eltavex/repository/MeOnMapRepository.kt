/*
 * Fetches MeOnMapM records from a remote API through Repository.meOnMapApi and mirrors them into a
 * Room-backed DAO. When a lookup fails with no server response body, it falls back to the stored
 * copy. Results and errors go either to two shared PublishSubjects or into returned Observables
 * that emit the disk copy before the network copy. Status changes, visibility changes and deletion
 * each return their own subject, and they update the DAO only after the request fails with
 * NoSuchElementException. Every insert goes through insertItem, which counts pending writes so
 * that close waits for them before it shuts the database.
 */
package eltavex.repository

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import entities.room.databases.DeviceDatabase
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.net.UnknownHostException
import java.util.NoSuchElementException
import eltavex.dao.MeOnMapDao
import eltavex.models.MeOnMapM
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.HttpException
import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper

/**
 * Each instance gets its database handle from DBManager using the application context. Both
 * subjects are hot, so a subscriber receives only values emitted after it subscribes.
 */
class MeOnMapRepository(context: Context) {

    private var database: DeviceDatabase = DBManager.Device.getDatabase(context.applicationContext)

    /**
     * getMeOnMapByUserNameOther and meOnMapByIdNew both emit here. Nothing ever completes or
     * errors this subject, so one subscription sees the results of every later call.
     */
    val didMeOnMapDate: PublishSubject<MeOnMapM> = PublishSubject.create()
    /**
     * This carries string resource ids, ERROR_NOT_FOUND_ELTAVEX or 0, all on one channel. The
     * constant must not collide with a resource id a subscriber checks for.
     */
    val didMeOnMapDateError: PublishSubject<Int> = PublishSubject.create()
    /**
     * Internal and mutable, so code in the same module can reassign it. Every query and write in
     * this class reads the field at the moment of the call.
     */
    internal var meOnMapDao: MeOnMapDao = database.meOnMapDao
    /**
     * accessToken dereferences this weak reference with !!, so reading the token throws once the
     * context has been collected.
     */
    private val ctx: WeakReference<Context> = WeakReference(context.applicationContext)

    // Writes of insertItem not yet ended, and whether close was asked meanwhile.
    private var writes = 0
    private var closing = false

    /**
     * Shares the instance lock with written, so the closing flag and the write count are always
     * read and changed under one monitor.
     */
    @Synchronized
    fun close(){
        closing = true
        // The open check makes repeated calls do nothing; with a write under way, its end closes it.
        if (database.isOpen && writes == 0) {
            database.close()
        }
    }

    @Synchronized
    private fun written(change: Int) {
        writes += change
        if (closing && writes == 0) close()
    }

    // Moves the "account" object into the "meonmap" object before parsing
    private val adapter: Gson
        get() {
            // Each access to this property builds a new Gson. The deserializer attaches the
            // top-level account element to the meonmap object, then parses meonmap with a plain
            // Gson. When meonmap is absent, fromJson receives null and returns null.
            return GsonBuilder().registerTypeAdapter(MeOnMapM::class.java, JsonDeserializer<MeOnMapM> { json, typeOfT, _ ->
                val xpointObject = json?.asJsonObject?.get("account")
                val pointObject = json?.asJsonObject?.get("meonmap")
                pointObject?.asJsonObject?.add("account", xpointObject)
                Gson().fromJson(pointObject, typeOfT)
            }).create()
        }

    private val accessToken: String
        get() {
            // With no stored token this yields an empty string, so the header becomes just
            // "appnettoken " with its trailing space.
            return Preference.getAccessToken(this.ctx.get()!!) ?: ""
        }

    /**
     * The three overloads differ only in the JSON value type. Each builds a one-property body such
     * as {"new_status":2} with the application/json media type.
     */
    private fun createRequestBody(parameterName: String, value: Boolean): RequestBody {
        val json = JsonObject()
        json.addProperty(parameterName, value)
        return RequestBody.create(MediaType.parse("application/json"), json.toString())
    }

    private fun createRequestBody(parameterName: String, value: String): RequestBody {
        val json = JsonObject()
        json.addProperty(parameterName, value)
        return RequestBody.create(MediaType.parse("application/json"), json.toString())
    }

    private fun createRequestBody(parameterName: String, value: Int): RequestBody {
        val json = JsonObject()
        json.addProperty(parameterName, value)
        return RequestBody.create(MediaType.parse("application/json"), json.toString())
    }

    /**
     * Returns a new subject that emits the failure of the status call; a success emits nothing.
     * The stored available status changes only when the failure is a NoSuchElementException, and
     * that exception is still passed to the caller. The request starts before the subject is
     * returned, and a PublishSubject does not replay, so subscribe right away.
     */
    fun changeAvailableStatus(status : Int, meOnMapId: String): PublishSubject<Throwable>{
        val publishSubject = PublishSubject.create<Throwable>()
        // meOnMapId is not sent to the server; it only selects the local row to update.
        Repository.meOnMapApi().meOnMapChangeStatus("appnettoken " + this.accessToken, createRequestBody("new_status", status))
                .subscribeOn(Schedulers.io())
                .subscribe(object : DisposableSingleObserver<Void>(){
                    override fun onSuccess(t: Void) {
                        println()
                    }

                    override fun onError(e: Throwable) {
                        if (e is NoSuchElementException) {
                            meOnMapDao.updateChangeAvailable(status = status, id = meOnMapId)
                        }
                        publishSubject.onNext(e)

                    }

                })


        return publishSubject
    }

    /**
     * Follows the same pattern with the enabled flag. Both branches emit the error, and a
     * NoSuchElementException also writes the flag to the local row for meOnMapId after the
     * emission.
     */
    fun changeVisibleOnMap(enable : Boolean, meOnMapId : String): PublishSubject<Throwable>{
        val publishSubject = PublishSubject.create<Throwable>()
        Repository.meOnMapApi().meOnMapChangeEnabled("appnettoken " + this.accessToken, createRequestBody("enabled", enable))
                .subscribeOn(Schedulers.io())
                .subscribe(object : DisposableSingleObserver<Void>() {
                    override fun onSuccess(t: Void) {
                        println()
                    }

                    override fun onError(e: Throwable) {
                        println()
                        if (e is NoSuchElementException) {
                            publishSubject.onNext(e)
                            meOnMapDao.updateChangeStatus(enable, meOnMapId)

                        } else {
                            publishSubject.onNext(e)
                        }
                    }

                })
        return publishSubject

    }

    /**
     * Reports only through the shared subjects. On an HTTP error whose body has errorcode 200 or
     * 112, the stored record for userName is deleted. Every error that carries a body emits 0 on
     * the error subject. With no body, the error subject gets the no-internet string for
     * UnknownHostException and the generic string otherwise, and the stored record is emitted if
     * it is found. That error id goes out without waiting for the database lookup.
     */
    fun getMeOnMapByUserNameOther(userName : String){
        Repository.meOnMapApi(adapter).meOnMapByUserName(createRequestBody("name", userName))
                .compose(RxHelper<MeOnMapM>().singleTransformer())
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        // A fail response from server
                        val errorBody = (e as? HttpException)?.response()?.errorBody()?.string()
                        // Example: the body {"errorcode":112} deletes the row and leaves this at
                        // 0, so subscribers receive 0 rather than a string resource id.
                        var result = 0
                        if (errorBody != null) {
                            // Any parse failure, including a body that is not a JSON object,
                            // yields null. Only an object with an errorcode field can lead to
                            // deletion.
                            val jsonElement = try { Gson().fromJson(errorBody, JsonObject::class.java) } catch (ex: Exception) { null }
                            if(jsonElement != null && jsonElement.has("errorcode")){
                                if(jsonElement.get("errorcode").asInt == 200){
                                    deleteByUserName(userName = userName)

                                }else if(jsonElement.get("errorcode").asInt == 112){
                                    deleteByUserName(userName = userName)

                                }
                            }
                        } else {
                        // No server response
                        result = if (e is UnknownHostException) {
                            R.string.meonmap_no_internet
                        } else {
                            Log.e("MePnMapRequest", "Error: ${e?.message}")
                            R.string.consulting_balance_error
                        }
                        // Load from db
                        meOnMapDao.getMeOnMapByUserName(userName = userName)
                                .compose(RxHelper<MeOnMapM>().singleTransformer())
                                .subscribe(object : DisposableSingleObserver<MeOnMapM>(){
                                    override fun onSuccess(t: MeOnMapM) {
                                        didMeOnMapDate.onNext(t)
                                    }

                                    override fun onError(e: Throwable) {
                                    }

                                })
                        }
                        // Notify
                        didMeOnMapDateError.onNext(result)
                    }
                }).doAfterSuccess(object : Consumer<MeOnMapM> {
                        override fun accept(t: MeOnMapM?) {
                            // doAfterSuccess runs after the downstream onSuccess, so subscribers
                            // get the record before it is stored.
                            insertItem(t!!)
                        }
                    })
                .subscribe(object : DisposableSingleObserver<MeOnMapM>(){
                    override fun onSuccess(t: MeOnMapM) {
                        didMeOnMapDate.onNext(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * concatArrayDelayError subscribes the DAO query first and starts the request only after that
     * query ends, so a cached record, if there is one, is emitted before the fresh one. Each
     * source turns its own error into a didError call and an empty stream, so the returned
     * Observable completes normally. Fresh records are stored after they are emitted.
     */
    fun getMeOnMapByUserName(userName: String, didError: (Throwable) -> Unit): Observable<MeOnMapM> {
        val network = Repository.meOnMapApi(adapter).meOnMapByUserName(createRequestBody("name", userName))
                .toObservable().onErrorResumeNext(Function {
                    didError(it)
                    return@Function Observable.empty<MeOnMapM>()
                }).doAfterNext(object : Consumer<MeOnMapM> {
                    override fun accept(t: MeOnMapM?) {
                        insertItem(t!!)
                    }

                }).doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        println(t)
                    }
                })

        val disk = meOnMapDao.getMeOnMapByUserName(userName)
                .toObservable().onErrorResumeNext(Function {
                    didError(it)
                    return@Function Observable.empty<MeOnMapM>()
                }).doAfterNext(object : Consumer<MeOnMapM> {
                    override fun accept(t: MeOnMapM?) {

                    }
                }).doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        println(t)
                    }
                })

        return Observable.concatArrayDelayError(disk, network)
    }
    companion object{
        /**
         * Sent on didMeOnMapDateError in place of a string resource id in two cases: an id lookup
         * gets errorcode 200 or 112, or the stored record cannot be found.
         */
        const val ERROR_NOT_FOUND_ELTAVEX = 1111
        /**
         * Does the same reshaping as adapter, but on an already-parsed object, which it edits in
         * place by adding account to its meonmap child. A JsonSyntaxException gives null. Other
         * exceptions, such as the one thrown when meonmap is not an object, propagate.
         */
        fun meOnMapFromJSON(jsonObject: JsonObject): MeOnMapM? {
            return try {
                val account = jsonObject.asJsonObject?.get("account")
                val point = jsonObject.asJsonObject?.get("meonmap")
                point?.asJsonObject?.add("account", account)
                GsonBuilder().create().fromJson(point, MeOnMapM::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
    }

    /**
     * Reports through the shared subjects. A success is stored and then emitted. errorcode 200 or
     * 112 emits ERROR_NOT_FOUND_ELTAVEX and deletes the stored row; any other body emits the
     * generic error string. With no body, the error id is emitted first and the stored row is then
     * looked up. An empty lookup makes toSingle fail, and that failure emits
     * ERROR_NOT_FOUND_ELTAVEX.
     */
    fun meOnMapByIdNew(meOnMapID : String){
        Repository.meOnMapApi(adapter).meOnMapByXPointId(createRequestBody("id", meOnMapID)).subscribeOn(Schedulers.io())
                .subscribe(object : DisposableSingleObserver<MeOnMapM>() {
                    override fun onSuccess(t: MeOnMapM) {
                        // The insert runs asynchronously, so the emission below does not wait for
                        // it.
                        insertItem(t)
                        didMeOnMapDate.onNext(t)

                    }

                    override fun onError(error: Throwable) {
                        val errorBody = (error as? HttpException)?.response()?.errorBody()?.string()
                        var result = R.string.consulting_balance_error
                        if (errorBody != null) {
                            val jsonElement = try { Gson().fromJson(errorBody, JsonObject::class.java) } catch (e: Exception) { null }
                            if (jsonElement != null && jsonElement.has("errorcode")) {
                                if(jsonElement.get("errorcode").asInt == 200){
                                    didMeOnMapDateError.onNext(MeOnMapRepository.ERROR_NOT_FOUND_ELTAVEX)
                                    deleteMeOnMapById(meOnMapID)
                                    // Returning here skips the generic error emission after the if
                                    // block.
                                    return
                                }else if(jsonElement.get("errorcode").asInt == 112){
                                    didMeOnMapDateError.onNext(MeOnMapRepository.ERROR_NOT_FOUND_ELTAVEX)
                                    deleteMeOnMapById(meOnMapID)
                                    return
                                }
                            }
                            didMeOnMapDateError.onNext(R.string.consulting_balance_error)
                        } else {
                            // No server response
                            result = if (error is UnknownHostException) {
                                R.string.meonmap_no_internet
                            } else {
                                R.string.consulting_balance_error
                            }

                            didMeOnMapDateError.onNext(result)

                            // Load from db
                            meOnMapDao.getMeOnMapById((meOnMapID))
                                    .subscribeOn(Schedulers.io())
                                    .toSingle()
                                    .subscribe(object : DisposableSingleObserver<MeOnMapM>(){
                                        override fun onSuccess(t: MeOnMapM) {
                                            didMeOnMapDate.onNext(t)
                                        }

                                        override fun onError(e: Throwable) {
                                            didMeOnMapDateError.onNext(MeOnMapRepository.ERROR_NOT_FOUND_ELTAVEX)
                                        }

                                    })

                        }

                    }

                })
    }

    /**
     * The network part behaves as in getMeOnMapByUserName, but concatArray is used and the disk
     * source has no error handling. A failing DAO query therefore ends the stream with that error,
     * and the request is never made. An empty lookup completes without a value, and the network
     * result follows.
     */
    fun meOnMapById(meOnMapID : String, didError: (Throwable) -> Unit):Observable<MeOnMapM>{
        val network = Repository.meOnMapApi(adapter).meOnMapByXPointId(createRequestBody("id", meOnMapID))
                .toObservable().onErrorResumeNext(Function {
                    didError(it)
                    return@Function Observable.empty<MeOnMapM>()
                }).doAfterNext(object : Consumer<MeOnMapM> {
                    override fun accept(t: MeOnMapM?) {
                        insertItem(t!!)
                    }

                }).doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        println(t)
                    }
                })

        val disk = meOnMapDao.getMeOnMapById((meOnMapID))
                .toObservable()
                .doAfterNext{
                    println()
                }.doOnError{ error ->
                    println(error)
                }

        return Observable.concatArray(disk, network)
    }

    /**
     * Builds a new observer on each call, because a DisposableSingleObserver can be subscribed
     * only once. It deletes whatever record the lookup returns.
     */
    private fun deleteMeOnMap() = object : DisposableSingleObserver<MeOnMapM>() {
        // Delete meOnMap from local db
        override fun onSuccess(meOnMapM: MeOnMapM) {
            meOnMapDao.delete(meOnMapM)
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : DisposableSingleObserver<Int>() {
                        override fun onSuccess(t: Int) {
                            println()
                        }

                        override fun onError(e: Throwable) {
                            println()
                        }

                    })

        }
        override fun onError(e: Throwable) {
            println()
        }
    }

    /**
     * getMeOnMapByUserNameOther calls this. A lookup error reaches the observer's onError, which
     * changes nothing.
     */
    internal fun deleteByUserName(userName: String) {

        meOnMapDao.getMeOnMapByUserName(userName = userName)
                .subscribeOn(Schedulers.io())
                .subscribe(deleteMeOnMap())
    }

    /**
     * toSingle turns an empty lookup into a NoSuchElementException, which the observer's onError
     * absorbs without deleting anything.
     */
    fun deleteMeOnMapById(meOnMapId: String){
        meOnMapDao.getMeOnMapById(id = meOnMapId)
                .toSingle()
                .subscribeOn(Schedulers.io())
                .subscribe(deleteMeOnMap())
    }

    /**
     * The request sends only the token, and meOnMapId selects the local row. If the request fails
     * with NoSuchElementException, the returned subject emits "delete" once that row is removed.
     * Any other request failure, or a local failure, errors the subject. An empty lookup emits
     * nothing, and the subject never completes.
     */
    fun deleteMeOnMap(meOnMapId: String): PublishSubject<String> {
        val subject = PublishSubject.create<String>()
        Repository.meOnMapApi().meOnMapDelete("appnettoken " + this.accessToken)
                .subscribeOn(Schedulers.io())
                .subscribe(object : DisposableSingleObserver<Void>() {
                    override fun onSuccess(t: Void) {
                        println()
                    }

                    override fun onError(e: Throwable) {
                        println()
                        if (e is NoSuchElementException) {
                            meOnMapDao.getMeOnMapById(id = meOnMapId).toObservable()
                                    .subscribe(object : DisposableObserver<MeOnMapM>() {
                                        override fun onNext(t: MeOnMapM) {
                                        val deleteMeOnMap = meOnMapDao.delete(t)
                                                deleteMeOnMap.subscribeOn(Schedulers.io())
                                                .subscribe(object : DisposableSingleObserver<Int>(){
                                                    override fun onSuccess(t: Int) {
                                                        subject.onNext("delete")
                                                    }

                                                    override fun onError(e: Throwable) {
                                                        subject.onError(e)
                                                    }

                                                })
                                        }

                                        override fun onError(e: Throwable) {
                                            subject.onError(e)
                                        }

                                        override fun onComplete() {

                                        }

                                    })
                        } else {
                            println()
                            subject.onError(e)
                        }
                    }

                })
        return subject
    }

    /**
     * Pairs written(1) before the subscription with written(-1) in doFinally, which runs after
     * success, error or disposal. The count therefore returns to zero and a pending close can
     * finish. The returned row id is only printed.
     */
    fun insertItem(item : MeOnMapM) {
            written(1)
            meOnMapDao.insertItem(item).subscribeOn(Schedulers.io()).doFinally { written(-1) }.subscribe(object : DisposableSingleObserver<Long>() {
                override fun onSuccess(t: Long) {
                    println("insert me on map status : $t")
                }

                override fun onError(e: Throwable) {
                    println("insert me on map onError : $e")
                }

            })
    }
}
