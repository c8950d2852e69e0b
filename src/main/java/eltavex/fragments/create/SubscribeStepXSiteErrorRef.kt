/*
 * Forwards each throwable unchanged to the wrapped SaveXSitesErrorHandler, which restores the save
 * screen.
 */
package eltavex.fragments.create


/**
 * Works like a function reference.
 */
internal class SubscribeStepXSiteErrorRef(
    private val errorHandler: SaveXSitesErrorHandler
) : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        errorHandler.invoke(p1)
    }
}
