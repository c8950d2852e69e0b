package eltavex.fragments.create

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Works like a function reference.
 */
internal class SubscribeStepXSiteErrorRef(
    private val errorHandler: SaveXSitesErrorHandler
) : FunctionReferenceImpl(
    1,
    null,
    "onError",
    "invoke(Ljava/lang/Throwable;)V",
    0
), (Throwable) -> Unit {

    /**
     * Forwards the error unchanged to the wrapped SaveXSitesErrorHandler.
     */
    override fun invoke(p1: Throwable) {
        errorHandler.invoke(p1)
    }
}
