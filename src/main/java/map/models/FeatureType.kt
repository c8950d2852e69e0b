/*
 * Enumerates four feature categories, with no behavior or extra data attached.
 */
package map.models

enum class FeatureType{
    REGULAR_CLUSTER,CUSTOM_CLUSTER,X_POINT, ELTAVEX
}
