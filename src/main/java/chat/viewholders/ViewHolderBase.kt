/*
 * Common RecyclerView holder type for chat rows, holding the bound MessageHolder and an optional
 * Rx Disposable beside the overridable bindTo and clear.
 */
package chat.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import chat.MessageHolder

import io.reactivex.disposables.Disposable

abstract class ViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {

    var messageHolder: MessageHolder? = null
    open fun bindTo(messageHolder: MessageHolder) {}

    open fun clear() {}

    var disposable: Disposable? = null
}
