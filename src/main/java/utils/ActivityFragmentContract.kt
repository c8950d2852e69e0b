/*
 * Lets an implementer block back navigation; by default back is always allowed.
 */
package utils

interface ActivityFragmentContract
{
    fun isBackAllowed(): Boolean { return true }
}
