/*
 * Event time statuses, each with a display label and a distinct number; FUTURE and UPCOMING share
 * the label "Upcoming".
 */
package entities.enums

enum class EnumStatusEvents(val nameString: String, val number:Int) {
    UNDEFINED("Undefined", 1),
    FUTURE( "Upcoming", 2),
    UPCOMING( "Upcoming", 3),
    CURRENT( "Current", 4),
    PAST( "Past", 5);
}
