/*
 * Consult x types, each carrying the string code that the fragment factories store in arguments.
 */
package consulting.enums

enum class ConsultXType(val string: String) {
    CONSULT_BUSINESS_TYPE("1"),
    CONSULT_APP_TYPE("2"),
    CONSULT_POI_TYPE("5")
}
