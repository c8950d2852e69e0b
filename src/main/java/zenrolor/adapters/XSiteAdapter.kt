/*
 * Lists editable site URLs in a RecyclerView and writes each edit back into the caller's presenter
 * list. Each holder's text watcher checks the input against Android's web URL pattern, updates the
 * row's isValid and url, shows or clears the field error, and notifies the optional callback.
 * Delete taps only push the row position to removeItemSubject, so the owner must remove the item
 * and refresh. isAllValid lets the owner check every row before using the list.
 */
package zenrolor.adapters

import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import components.CustomTextWatcher

import io.reactivex.subjects.PublishSubject

import net.talrolor.xmap.R

import utils.Utils

class XSiteAdapter(
    private val dataSource: List<XSitePresenter>,
    private val removeItemSubject: PublishSubject<Int>,
    private var errorMessage: String,
    private var callback: XSiteAdapterCallback? = null
) : RecyclerView.Adapter<XSiteAdapter.XSiteViewHolder>() {

    inner class XSiteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val etXSite = view.findViewById<TextInputEditText>(R.id.et_x_site)
        val layoutXSite = view.findViewById<TextInputLayout>(R.id.layout_x_site)
        val btnDeleteXSite = view.findViewById<AppCompatImageView>(R.id.img_delete)

        /**
         * The watcher is attached once per holder and reads adapterPosition when it fires, so it
         * follows whichever row the holder is bound to.
         */
        init {
            etXSite.addTextChangedListener(object : CustomTextWatcher() {
                override fun onChangedText(newText: CharSequence) {
                    if (Patterns.WEB_URL.matcher(newText).matches()) {
                        // The comparison runs before url is overwritten, so isChanged is false
                        // when the text equals the stored url.
                        val isChanged = dataSource[adapterPosition].url != newText.toString()
                        dataSource[adapterPosition].isValid = true
                        layoutXSite.error = null
                        dataSource[adapterPosition].url = newText.toString()
                        callback?.onValidURL(newText.toString(), isChanged, adapterPosition)
                    } else {
                        // An invalid edit keeps url at its last valid value and only clears
                        // isValid.
                        callback?.onInvalidURL()
                        dataSource[adapterPosition].isValid = false
                        // Empty text counts as invalid but shows no error.
                        layoutXSite.error = if (newText.isNotEmpty()) errorMessage else null
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): XSiteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_x_site, parent, false)
        return XSiteViewHolder(view)
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: XSiteViewHolder, position: Int) {
        val presenter = dataSource[holder.adapterPosition]
        if (!presenter.isValid && presenter.url.isNotEmpty()) {
            holder.layoutXSite.error = errorMessage
        } else {
            holder.layoutXSite.error = null
        }
        // justAdded is cleared after focusing, so only the first bind of a new row takes focus.
        if (presenter.justAdded) {
            holder.etXSite.requestFocus()
            presenter.justAdded = false
        }
        holder.etXSite.setText(presenter.url)
        holder.btnDeleteXSite.setOnClickListener {
            holder.etXSite.clearFocus()
            Utils.hideKeyBoard(holder.etXSite)
            removeItemSubject.onNext(holder.adapterPosition)
        }
    }

    /**
     * Returns true for an empty list.
     */
    fun isAllValid(): Boolean {
        return dataSource.all { it.isValid }
    }
}
