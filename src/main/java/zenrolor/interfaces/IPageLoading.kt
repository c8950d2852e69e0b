/*
 * Declares calls that set a loading view's indeterminate mode, progress value and title.
 */
package zenrolor.interfaces

interface IPageLoading {
    fun changeType(indeterminate: Boolean)
    fun setProgress(progress: Int)
    fun changeTitle(newTitle: String)
}
