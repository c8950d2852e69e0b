/*
 * Gives three business categories fixed integer numbers: 0, 1 and 2, in declaration order.
 */
package zenrolor.enums

enum class BusinessCategory(val number: Int) {
    BUSINESS_DEFAULT_TYPE(0),

    BUSINESS_POI_TYPE(1),

    BUSINESS_APP_TYPE(2)

}
