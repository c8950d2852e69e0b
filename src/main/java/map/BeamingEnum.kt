/*
 * Maps each point category to a one-bit code and a hex color, and converts between the two in
 * either direction. Both converters test the entries in a fixed order and fall back to MESSAGE
 * when nothing matches.
 */
package map

/**
 * Every code sets exactly one bit, from 0b01000000 for HELP_REQUEST_URGENT down to 0b00000001 for
 * MESSAGE.
 */
enum class BeamingEnum(val code: Int, val color: String) {
    /**
     * Maximum help request
     */
    HELP_REQUEST_URGENT(code = 0b01000000, color = "#ff0000"),

    /**
     * Incident
     */
    INCIDENT(code = 0b00100000, color = "#ffd700"),

    /**
     * Medium help request
     */
    HELP_REQUEST(code = 0b00010000, color = "#ff7f50"),

    /**
     * Hot chat
     */
    HOT(code = 0b00001000, color = "#8a2be2"),

    /**
     * Current event
     */
    CURRENT(code = 0b00000100, color = "#3cb371"),

    /**
     * Upcoming event
     */
    UPCOMING(code = 0b00000010, color = "#3cb371"),

    /**
     * Simple message
     */
    MESSAGE(code = 0b00000001, color = "#4169e1");

    companion object {
        /**
         * Matches by exact string, so case matters: "#FF0000" is not "#ff0000" and yields
         * MESSAGE.code, which is 1.
         */
        fun convertInCode(color: String): Int =
            when (color) {
                CURRENT.color -> {
                    CURRENT.code
                }
                UPCOMING.color -> {
                    UPCOMING.code
                }
                HOT.color -> {
                    HOT.code
                }
                HELP_REQUEST.color -> {
                    HELP_REQUEST.code
                }
                INCIDENT.color -> {
                    INCIDENT.code
                }
                HELP_REQUEST_URGENT.color -> {
                    HELP_REQUEST_URGENT.code
                }
                else -> MESSAGE.code
            }

        /**
         * Only single-bit codes match; a combined value such as 0b01000001, or 0, returns
         * MESSAGE's color "#4169e1".
         */
        fun convertInColor(code: Int): String =
            when (code) {
                CURRENT.code -> {
                    CURRENT.color
                }
                UPCOMING.code -> {
                    UPCOMING.color
                }
                HOT.code -> {
                    HOT.color
                }
                HELP_REQUEST.code -> {
                    HELP_REQUEST.color
                }
                INCIDENT.code -> {
                    INCIDENT.color
                }
                HELP_REQUEST_URGENT.code -> {
                    HELP_REQUEST_URGENT.color
                }
                else -> MESSAGE.color
            }
    }
}
