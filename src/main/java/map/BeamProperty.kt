/*
 * Pairs a radius with a step value as one immutable, comparable value.
 */
package map

data class BeamProperty(val radius: Double, val step: Double)
