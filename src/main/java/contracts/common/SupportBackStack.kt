/*
 * Lets a screen report through canFinish whether it may be closed.
 */
package contracts.common

interface SupportBackStack {

    fun canFinish() : Boolean
}
