/*
 * Delegates each call, with its encoded cover string, to the wrapped SaveStepOne.
 */
package eltavex.fragments.create

import io.reactivex.Single


internal class SaveStepOneRef(
    private val saveStepOne: SaveStepOne
) : (String) -> Single<Void> {

    override fun invoke(p1: String): Single<Void> =
        saveStepOne.invoke(p1)
}
