package events

/**
 * Lists the three event-screen modes, each with a number that convertToEnum turns back into the
 * mode.
 */
enum class EnumCreateEditEventV2(val number: Int) {
    CREATE(0),
    CREATE_ATTACH(1),
    EDIT(2);

    companion object {
        fun convertToEnum(number: Int): EnumCreateEditEventV2 {
            // Any number other than 0 or 1, including negative ones, maps to EDIT, so this never
            // throws.
            return when (number) {
                0 -> CREATE
                1 -> CREATE_ATTACH
                else -> EDIT
            }
        }
    }
}
