/*
 * Four constants naming latitude, longitude, title and description text kinds.
 */
package zenrolor.fragments.create_new_feature

enum class TextTypes { LAT_TYPE, LON_TYPE, TITLE_TYPE, DESC_TYPE }
