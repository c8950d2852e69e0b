/*
 * Keeps a list of XSitePresenter items and posts this instance to a LiveData when the list
 * changes. bind posts again even when the setter skipped an equal list, so observers always hear
 * of a bind.
 */
package eltavex.view_models

import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData
import zenrolor.adapters.XSitePresenter

class StepXSiteViewModel : BaseObservable() {
    val observable: MutableLiveData<StepXSiteViewModel?> = MutableLiveData<StepXSiteViewModel?>()

    var xSites: MutableList<XSitePresenter>? = null
        set(value) {
            if (field == value) return
            field = value
            observable.postValue(this)
        }

    fun bind(xSites: MutableList<XSitePresenter>?) {
        this.xSites = xSites
        observable.postValue(this)
    }
}
