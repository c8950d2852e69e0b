/*
 * Deletes the event shown in EventDetailsBase when a dialog button is clicked, by posting its id
 * as JSON through Repository.MyArea and RxHelper's single transformer. The subscription is stored
 * in base.disposables. A successful reply, or a NoSuchElementException, disables the event actions
 * and shows a notice whose close button reports the deletion to base. Other errors show a
 * snackbar.
 */
package events.event_details

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import io.reactivex.functions.Consumer

import java.util.NoSuchElementException

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.Repository
import utils.RxHelper

class DeleteOkClickListener internal constructor(
    private val base: EventDetailsBase,
    private val view: View
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val gson = Gson()
        val eventId: String? = base.eventDetails?.id
        val dataJson = mapOf("id" to eventId)
        // For an id of 42 this produces {"id":"42"}, which is sent with an application/json
        // content type.
        val json = gson.toJson(dataJson)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val disposable =
            Repository.MyArea.getInstance().deleteEvent(body).compose(RxHelper().singleTransformer())
                .subscribe(
                    Consumer { onSuccess(it) },
                    Consumer { onError(it) }
                )
        // Stored in base.disposables so the request can be disposed of along with the rest of
        // base's subscriptions.
        base.disposables.add(disposable)
    }

    /**
     * The body is not read. The result only drives the UI, so the event's actions stay disabled
     * after deletion.
     */
    fun onSuccess(responseBody: ResponseBody) {
        // Disable all actions
        base.edit.isEnabled = false
        base.copyToNew.isEnabled = false
        base.delete.isEnabled = false
        base.showOnMap.isEnabled = false

        val closeListener = DialogInterface.OnClickListener { _, _ ->
            // Report the deleted event's id
            val bundle = Bundle().apply { putString("keyEventId", base.eventDetails?.id ?: "") }
            base.onActionHappened("action_on_event_deleted", bundle)
        }
        MaterialAlertDialogBuilder(view.context).setTitle(R.string.product_name)
            .setMessage(R.string.your_event_was_deleted)
            .setPositiveButton(R.string.close, closeListener).create().show()
    }

    fun onError(error: Throwable) {
        when (error) {
            is NoSuchElementException -> {
                // An empty response still means the event was deleted
                val emptyBody = ResponseBody.create(null, "")
                // Since onSuccess ignores the body, this empty one only routes the case into the
                // success path.
                onSuccess(emptyBody)
            }

            else -> {
                error.printStackTrace()
                Snackbar.make(view, R.string.failed_to_delete_event, Snackbar.LENGTH_SHORT).show()
            }
        }
    }
}
