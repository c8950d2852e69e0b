/*
 * Kinds of consult listing: businesses, apps, points of interest and balance.
 */
package consulting.enums

enum class ConsultModelType {
    CONSULT_BUSINESSES_TYPE,
    CONSULT_APPS_TYPE,
    CONSULT_POI_TYPE,
    CONSULT_BALANCE
}
