/*
 * Exposes SaveStepCoverEncoder as a no-argument function by delegating invoke to it.
 */
package zenrolor.fragments.create_xpoint

internal class SaveStepEncodeReference(
    private val encoder: SaveStepCoverEncoder
) : () -> String by encoder
