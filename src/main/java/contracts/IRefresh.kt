/*
 * Contract for a component that can be told to refresh itself.
 */
package contracts

interface IRefresh {
    fun refresh()
}
