package eltavex.fragments.create

import io.reactivex.Single

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SaveStepOneRef(
    private val saveStepOne: SaveStepOne
) : FunctionReferenceImpl(
    1,
    null,
    "saveStepOne",
    "invoke(Ljava/lang/String;)Lio/reactivex/Single;",
    0
), (String) -> Single<Void> {

    /**
     * Forwards the encoded cover unchanged to the wrapped SaveStepOne.
     */
    override fun invoke(p1: String): Single<Void> =
        saveStepOne.invoke(p1)
}
