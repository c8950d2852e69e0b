/*
 * Gives each step a display title. Titles can repeat: BASIC and EVENTS_BASIC both read "Basic", so
 * a title alone does not identify a step.
 */
package zenrolor.enums

enum class StepType(val title: String) {

    BASIC("Basic"),

    ADDRESS("Address"),

    ADVANCED("Advanced"),

    PHOTOS("Photos"),

    VIRTUAL_STORE("App Details"),

    X_SITES("XSites"),

    CONTACTS("Contacts"),

    EVENTS_BASIC("Basic"),

    EVENTS_TIME("Time"),

    HELP_REQUEST_STEP_1("Help Request Main"),

    HELP_REQUEST_STEP_2("Help Request Photos"),

    INCIDENT_STEP_1("Incident Main"),

    INCIDENT_STEP_2("Incident Photos")
}
