/*
 * Lets a screen say whether its add button should be shown.
 */
package fragments.tabs

interface PushedToBottomDrawer {
    var showAddButton: Boolean
}
