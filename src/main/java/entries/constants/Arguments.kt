/*
 * Argument key names, each constant's value matching its own name.
 */
package entries.constants

object Arguments {

    const val keyXMap = "keyXMap"

    const val keyTitle = "keyTitle"

    const val keyTheme = "keyTheme"

    const val keyDataSource = "keyDataSource"
}
