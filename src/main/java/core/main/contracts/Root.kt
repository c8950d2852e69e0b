/*
 * Declares one callback, onMainReady, for implementers to receive.
 */
package core.main.contracts

interface Root {
    fun onMainReady()
}
