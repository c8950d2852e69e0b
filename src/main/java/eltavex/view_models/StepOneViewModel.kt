/*
 * Backs the first step's form through data binding and LiveData at once. Bindable properties call
 * notifyPropertyChanged with fixed ids, while the data fields post the whole instance through
 * observable. Setters validate values as they arrive and fill the matching error property for
 * description length, price length and unique id rules. The unique id setter also refreshes a
 * derived URL property. bind loads the service fields and remote media URLs, and bindData loads
 * the editable values through the same setters, so validation also runs on the initial data.
 */
package eltavex.view_models

import android.graphics.Color

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData

class StepOneViewModel : BaseObservable() {
    val observable = MutableLiveData<StepOneViewModel>()

    /**
     * Sets the value synchronously, so an observer attached right away already gets the instance,
     * unlike with postValue.
     */
    init {
        observable.value = this
    }

    @Bindable
    var enableUniqueId = true
        set(value) {
            if (value != field) {
                field = value
                notifyPropertyChanged(10)
            }
        }
    @Bindable
    var itemDescription: String? = null
        set(value) {
            if (value != field) {
                field = value
                // The elvis operator binds tighter than the comparison, so null counts as length
                // 0. A 5001-character text turns the label red with the limit message, while 5000
                // characters keep it gray.
                if (value?.length ?: 0 > 5000) {
                    descriptionColor = Color.RED
                    itemDescriptionError = "Description cannot be more than 5000"
                } else {
                    descriptionColor = Color.GRAY
                    itemDescriptionError = "Description"
                }
                notifyPropertyChanged(13)
                observable.postValue(this)
            }
        }
    var videoUrl: String? = null
        set(value) {
            field = value
            // Posts only for non-null values, so clearing the field to null stays silent.
            value?.let { observable.postValue(this) }
        }
    var coverImageUrl: String? = null
        set(value) {
            field = value
            value?.let { observable.postValue(this) }
        }
    @Bindable
    var itemDescriptionError: String? = null
        set(value) {
            if (value != field) {
                field = value
                notifyPropertyChanged(14)
            }
        }

    var itemPrice: String? = null
        set(value) {
            if (value != field) {
                field = value
                // Null counts as empty. 101 characters set the error, and 100 or fewer clear it.
                itemPriceError = if ((value ?: "").length > 100) "Price range cannot be more than 100" else  null
                observable.postValue(this)
            }
        }
    var itemPricePerMinute: String? = null
        set(value) {
            if (value != field) {
                field = value
                observable.postValue(this)
            }
        }
    var customCategory: String? = null
        set(value) {
            if (value != field) {
                field = value
                observable.postValue(this)
            }
        }
    @Bindable
    var itemPriceError: String? = null
        set(value) {
            if (value != field) {
                field = value
                notifyPropertyChanged(15)
            }
        }

    @Bindable
    var itemPricePerMinuteError: String? = null
        set(value) {
            if (value != field) {
                field = value
                notifyPropertyChanged(16)
            }
        }
    @Bindable
    var itemUniqueId: String? = null
        set(value) {
            if (value != field) {
                field = value
                val idValue = value ?: ""
                // The checks run in order: null or "" gives the empty error, then a length over
                // 64, then the pattern, which allows letters, digits, hyphen and underscore. For
                // example, "shop_1" passes and "shop 1" fails the pattern.
                itemUniqueIdError = when {
                    value.isNullOrEmpty() -> "Unique ID must not be empty"
                    idValue.length > 64 -> "Unique ID range cannot be more than 64"
                    !idValue.matches(Regex("^[a-zA-Z0-9-_]*\$")) -> "Only numbers and letters are allowed"
                    else -> null
                }
                observable.postValue(this)
                notifyPropertyChanged(17)
                // This runs after validation, so the derived URL follows every change, including
                // invalid ids.
                this@StepOneViewModel.setUniqueIdURl(value)
            }
        }
    @Bindable
    var itemUniqueIdError: String? = null
        set(value) {
            if (value != field) {
                field = value
                notifyPropertyChanged(18)
            }
        }
    @Bindable
    var itemUniqueIdURl: String? = null
        set(value) {
            if (value != field) {
                field = value
                notifyPropertyChanged(19)
            }
        }
    @Bindable
    var nameService: String? = null
        set(value) {
            if (value != field) {
                field = value
                notifyPropertyChanged(21)
            }
        }

    /**
     * A null id becomes an empty suffix.
     */
    private fun setUniqueIdURl(uniqueId: String?) {
        this.itemUniqueIdURl = "URL: https://service.example/${uniqueId.orEmpty()}"
    }

    var type: String? = ""
    var selected: Boolean? = null
    var descriptionColor = Color.GRAY

    /**
     * Assigns through the setters, so nameService and enableUniqueId notify binding when they
     * change and non-null media URLs post before the final post.
     */
    fun bind(type: String?, name: String?, selected: Boolean?, enableUniqueId: Boolean, videoUrl: String?, coverImageUrl: String?) {
        this.type = type
        this.nameService = name
        this.selected = selected
        this.enableUniqueId = enableUniqueId
        this.videoUrl = videoUrl
        this.coverImageUrl = coverImageUrl
        observable.postValue(this)
    }

    fun bindData(itemDescription: String?,
                 itemPrice: String?, itemPricePerMinute: Double?,
	             customCategory: String?, itemUniqueId: String?) {
        // Converts the number for the string field: null becomes "0.0" and 2.5 becomes "2.5".
        val pricePerMinute = itemPricePerMinute?.toString() ?: "0.0"
        this.itemDescription = itemDescription
        this.itemPrice = itemPrice
        this.itemPricePerMinute = pricePerMinute
        this.customCategory = customCategory
        // Set last, so its validation and URL update run after the other fields. Nothing extra is
        // posted here because each changed setter has already posted.
        this.itemUniqueId = itemUniqueId
    }
}
