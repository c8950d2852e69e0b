/*
 * Enumerates three style choices: dark, light, and a combined dark-light.
 */
package entries.enums

enum class StyleName {

    DARK,
    LIGHT,
    DARK_LIGHT
}
