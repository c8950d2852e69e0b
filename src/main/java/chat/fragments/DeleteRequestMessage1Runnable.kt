/*
 * Synchronously deletes the local messages whose charge action is request or startCharge, then
 * posts the charge color change to the UI thread. Failures are printed, and the color change still
 * runs unless the fragment has no activity.
 */
package chat.fragments

import contracts.database.MessageDao

class DeleteRequestMessage1Runnable(val fragment: PrivateChatBaseFragment, private val dao: MessageDao): Runnable {
	override fun run() {
		try {
			dao.findByChargeAction("request").forEach {
				dao.deleteIdSync(it.id)
			}
			dao.findByChargeAction("startCharge").forEach {
				dao.deleteIdSync(it.id)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		fragment.activity?.runOnUiThread(ChangeChargeColorRunnable(this))
	}
}
