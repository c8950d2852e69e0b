/*
 * Keeps five image path slots for the third step, and each setter posts the instance through
 * observable only when its own slot changes. bind fills all five and then posts once more, so
 * observers get an update even when every slot was already equal.
 */
package eltavex.view_models

import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData

class StepThreeViewModel : BaseObservable() {

    val observable = MutableLiveData<StepThreeViewModel>()

    var imgPath1: String? = null
        set(value) {
            if (value != field) {
                field = value
                observable.postValue(this)
            }
        }
    var imgPath2: String? = null
        set(value) {
            if (value != field) {
                field = value
                observable.postValue(this)
            }
        }
    var imgPath3: String? = null
        set(value) {
            if (value != field) {
                field = value
                observable.postValue(this)
            }
        }
    var imgPath4: String? = null
        set(value) {
            if (value != field) {
                field = value
                observable.postValue(this)
            }
        }
    var imgPath5: String? = null
        set(value) {
            if (value != field) {
                field = value
                observable.postValue(this)
            }
        }

    /**
     * postValue keeps only the latest pending value, so the per-slot posts and the final one
     * usually reach observers as a single update.
     */
    fun bind(imgPath1: String?, imgPath2: String?, imgPath3: String?, imgPath4: String?, imgPath5: String?) {
        this.imgPath1 = imgPath1
        this.imgPath2 = imgPath2
        this.imgPath3 = imgPath3
        this.imgPath4 = imgPath4
        this.imgPath5 = imgPath5
        observable.postValue(this)
    }
}
