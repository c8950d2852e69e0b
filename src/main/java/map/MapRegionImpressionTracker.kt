/*
 * Records impressions for features drawn on the "layer_dynamic" layer inside the map view. Each
 * feature that has both an appnetid and an impressionurl is entered once into the fragment's
 * shared impressionsMap, and only the newly seen URLs are gathered. Those URLs go to the
 * fragment's sentImpression in a single Rx request, and errors are routed to impressionError. A
 * one-minute timer then calls removeImpression. Both subscriptions are added to the fragment's
 * disposables so the fragment can cancel them. If the fragment has no mapView, nothing is queried
 * or sent.
 */
package map

import android.graphics.RectF
import com.mapbox.mapboxsdk.maps.MapboxMap
import entities.Impression
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Calendar
import java.util.concurrent.TimeUnit
import utils.RxHelper

internal class MapRegionImpressionTracker(private val fragment: MapFragment) : (MapboxMap) -> Unit {
    override fun invoke(mapBoxMap: MapboxMap) {
        val impUrls = ArrayList<String>()
        fragment.mapView?.let {
            // The query rectangle comes from the view's left, top, right and bottom, which are
            // positions within its parent view.
            val rect = RectF(
                it.left.toFloat(),
                it.top.toFloat(),
                it.right.toFloat(),
                it.bottom.toFloat()
            )
            val features = mapBoxMap.queryRenderedFeatures(rect, "layer_dynamic")
            for (feature in features) {
                if (feature.hasProperty("appnetid") && feature.hasProperty("impressionurl")) {
                    val appNetId = feature.getStringProperty("appnetid")
                    val impressionUrl = feature.getStringProperty("impressionurl")
                    // An appnetid already in impressionsMap is skipped, so duplicates within one
                    // pass or across calls produce one URL until the entry is removed; for
                    // example, two features with id A add just one URL.
                    if (!fragment.impressionsMap.containsKey(appNetId)) {
                        fragment.impressionsMap[appNetId] = Impression(
                            impressionUrl,
                            Calendar.getInstance().timeInMillis
                        )
                        impUrls.add(impressionUrl)

                    }
                }
            }
            //Sent impressions request
            val disposable = Single.fromCallable {
                // The call is deferred until subscription, and its threading is set by RxHelper's
                // singleTransformer; it is made even when impUrls is empty.
                fragment.sentImpression(impUrls)
            }.compose(RxHelper().singleTransformer())
                .subscribe({}, { throwable -> fragment.impressionError(throwable) })
            fragment.disposables.add(disposable)
            //Detach same impression within one minute
            val disposableImpressionRemover =
                Completable.timer(1, TimeUnit.MINUTES).subscribe(
                    { fragment.removeImpression() },
                    { throwable -> fragment.impressionError(throwable) }
                )
            // Every invocation starts its own one-minute timer, and each timer later calls
            // removeImpression.
            fragment.disposables.add(disposableImpressionRemover)
        }
    }
}
