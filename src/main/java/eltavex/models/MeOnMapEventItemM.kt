/*
 * Plain holder for one event entry, in which every field is nullable and defaults to null.
 */
package eltavex.models

data class MeOnMapEventItemM(
    val eventID: String? = null,
    val title: String? = null,
    val coverUrl: String? = null,
    val eventHoursLine: StringBuilder? = null,
    val eventType: String? = null,
    val typeIcon: Int? = null,
)
