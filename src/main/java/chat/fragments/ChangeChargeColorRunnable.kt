/*
 * Runnable that calls changeChargeColor(true) on the fragment held by the given
 * DeleteRequestMessage1Runnable.
 */
package chat.fragments

class ChangeChargeColorRunnable(private val outer: DeleteRequestMessage1Runnable): Runnable {
	override fun run() {
		outer.fragment.changeChargeColor(true)
	}
}
