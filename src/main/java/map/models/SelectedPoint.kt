/*
 * Defines two point states, each with an integer code: SELECTED is 0 and HIGHLIGHTED is 1.
 */
package map.models

enum class SelectedPoint(val num:Int){
    SELECTED(0),HIGHLIGHTED(1)
}
