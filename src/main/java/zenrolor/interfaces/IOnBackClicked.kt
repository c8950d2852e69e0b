/*
 * Declares a single callback for a back click that returns a Boolean.
 */
package zenrolor.interfaces

interface IOnBackClicked {
    fun onBackClicked():Boolean
}
