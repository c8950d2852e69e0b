/*
 * Details item kinds, each with a distinct integer itemType, 0 to 2.
 */
package zenrolor.models

enum class DetailsImageType(val itemType: Int){
    IMAGE(0),
    VIDEO(1),
    PLACEHOLDER(2)
}
