/*
 * Watches one named message database and turns each emission into MessageHolder rows, with a date
 * header row after each run of same-day messages. Only one subscription is held: subscribe
 * disposes the previous one, and unsubscribe and onCleared dispose the current one. Rows are built
 * by map, passed through RxHelper's transformer and handed to the callback, while errors are only
 * printed.
 */
package entities.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import chat.MessageHolder
import entities.data.message.Message
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import utils.DBManager
import utils.RxHelper

class MessageViewModel(application: Application) : AndroidViewModel(application) {
    private var disposable: Disposable? = null

    fun subscribe(name: String, submitList: (List<MessageHolder>) -> Unit) {
        // Dispose the old stream first so that switching names never leaves two callbacks firing.
        disposable?.dispose()
        disposable = DBManager.Message.getInstance(getApplication(),
                name, true)
                .messageDao
                .observeAll()
                .map(::map)
                .compose(RxHelper().observableTransformer())
                .subscribe(submitList, ::onError)
    }

    fun unsubscribe() {
        disposable?.dispose()
    }

    private fun map(messages: List<Message>): List<MessageHolder> {
        val list = ArrayList<MessageHolder>()

        // Compares year and day of year in the default time zone, so 23:59 and 00:01 on the next
        // day count as different days.
        fun sameDay(current: Message, next: Message): Boolean {
            val o = Calendar.getInstance()
            o.timeInMillis = current.timestamp
            val n = Calendar.getInstance()
            n.timeInMillis = next.timestamp
            return o.get(Calendar.YEAR) == n.get(Calendar.YEAR) &&
                    o.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR)
        }

        fun addDayHeader(list: ArrayList<MessageHolder>, it: Message) {
            // these special message ids never get a date header
            if (it.id == "ef6e2dd7-4ee4-46d3-ac28-595559380592") return
            if (it.id == "bae89401-e6f2-4ce9-9613-5a5cda2870f4") return
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = it.timestamp
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                    .format(calendar.time)

            // The header id is the hash of the date string, so headers for the same date share an
            // id.
            list.add(MessageHolder(null, date, date.hashCode().toLong()))
        }

        // A message's row goes in before its header, so the header follows the last message of
        // each day, and the final message always gets one unless its id is skipped.
        for (index in 0 until messages.size) {

            val current = messages[index]
            val next = if (messages.size > index + 1) {
                 messages[index + 1]
            } else {
                list.add(MessageHolder(current, null, current.hashCode().toLong()))
                addDayHeader(list, current)
                continue
            }

            if (sameDay(current, next)) {
                list.add(MessageHolder(current, null, current.hashCode().toLong()))
            } else {
                list.add(MessageHolder(current, null, current.hashCode().toLong()))
                addDayHeader(list, current)
            }
        }

        return list
    }

    private fun onError(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * Dispose before super so the callback is not invoked after the view model is cleared.
     */
    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
