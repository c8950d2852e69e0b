/*
 * Declares opening a drawer and closing it with a Boolean result.
 */
package core.main.contracts

interface LeftNavigation {
    fun openDrawer()
    fun closeDrawer(): Boolean
}
