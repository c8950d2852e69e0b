package eltavex.fragments.create

import com.google.gson.JsonArray
import io.reactivex.Single

/**
 * Sends the encoded images of step three: forwards each (cover, images) pair to SaveStepThree and
 * returns its request.
 */
internal class MeOnMapEditMainSaveStepThree(private val saveStepThree: SaveStepThree) :
    Function1<Pair<String, JsonArray>, Single<Void>> {
    override fun invoke(p1: Pair<String, JsonArray>): Single<Void> {
        return saveStepThree.invoke(p1)
    }
}
