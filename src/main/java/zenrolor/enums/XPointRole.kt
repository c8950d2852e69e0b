/*
 * Pairs each role with a display label and a four-character server code, and converts either
 * string back to a role.
 */
package zenrolor.enums

enum class XPointRole(val humanStr: String, val serverSideStr: String) {

    OWNER("Owner", "OWNR"),

    ADMINISTRATOR("Administrator", "ADMN"),

    CEO("CEO", "_CEO"),

    CUSTOM("Custom", "CUST");

    companion object {

        /**
         * Matching is exact and case-sensitive. Any label not listed, including an empty or
         * misspelled one, resolves to OWNER rather than failing.
         */
        fun toXPointRoleFromHumanStr(humanStr: String) =
            when (humanStr) {
                ADMINISTRATOR.humanStr -> ADMINISTRATOR
                CEO.humanStr -> CEO
                CUSTOM.humanStr -> CUSTOM
                else -> OWNER
            }

        /**
         * The same fallback applies here: an unknown code, such as "cust" in lowercase, becomes
         * OWNER.
         */
        fun toXPointRoleFromServerSide(serverSideStr: String) =
            when (serverSideStr) {
                ADMINISTRATOR.serverSideStr -> ADMINISTRATOR
                CEO.serverSideStr -> CEO
                CUSTOM.serverSideStr -> CUSTOM
                else -> OWNER
            }

    }

}
