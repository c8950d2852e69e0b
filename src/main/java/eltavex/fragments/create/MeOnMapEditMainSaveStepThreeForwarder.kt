/*
 * Passes each string and JSON array pair unchanged to the wrapped MeOnMapEditMainSaveStepThree and
 * returns its Single, so that object can be used wherever a Function1 of this shape is expected.
 */
package eltavex.fragments.create

import com.google.gson.JsonArray

import io.reactivex.Single

internal class MeOnMapEditMainSaveStepThreeForwarder(private val createMeOnMap: MeOnMapEditMainSaveStepThree) : Function1<Pair<String, JsonArray>, Single<Void>> {
    override fun invoke(p1: Pair<String, JsonArray>): Single<Void> {
        return createMeOnMap.invoke(p1)
    }
}
