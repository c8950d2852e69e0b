/*
 * Pairs two relation constants with numbers: 0 for none and 1 for consultant.
 */
package zenrolor.enums

enum class BusinessRelation(val number: Int) {

    BUSINESS_RELATION_NONE(0),

    BUSINESS_RELATION_CONSULTANT(1)

}
