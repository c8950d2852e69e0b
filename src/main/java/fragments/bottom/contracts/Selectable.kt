/*
 * Empty marker interface that adds no members or behavior.
 */
package fragments.bottom.contracts

interface Selectable {
}
