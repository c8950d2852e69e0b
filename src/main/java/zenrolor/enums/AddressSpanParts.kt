/*
 * Declares three ordered constants, FIRST, SECOND and THIRD, with no attached data.
 */
package zenrolor.enums

enum class AddressSpanParts { FIRST, SECOND, THIRD }
