package utils

import io.reactivex.CompletableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxHelper {

    /**
     * Upstream work runs on the io pool and results arrive on the main thread, so subscribers may
     * touch views.
     */
    fun <T> singleTransformer(): SingleTransformer<T, T> = SingleTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun completableTransformer(): CompletableTransformer = CompletableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> observableTransformer(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}

/**
 * Some callers name a type, as in RxHelper<Beam>(); the transformers take their type from where
 * they are used, so the named type changes nothing and the plain helper is returned.
 */
fun <T> RxHelper(): RxHelper = RxHelper()
