/*
 * Holds a form step's contact and coordinate fields, checks each value as it is set, and publishes
 * the result two ways. Error fields are data-binding properties that notify the layout through
 * their BR ids. Every input change also posts this same instance to a LiveData, so observers can
 * re-read the whole form. Phone and email are optional but checked for length and format, while
 * latitude and longitude are required and range-checked. The bind overloads fill fields through
 * their setters, so bound values are validated too, and isNext combines the four error fields into
 * one answer.
 */
package eltavex.view_models

import android.text.TextUtils
import android.util.Patterns
import android.view.View
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData
import net.talrolor.xmap.BR
import utils.Utils

class StepTwoViewModel : BaseObservable() {

    /**
     * Always carries this instance. postValue delivers it on the main thread later, and several
     * posts made before delivery reach observers only once.
     */
    val observable: MutableLiveData<StepTwoViewModel> = MutableLiveData<StepTwoViewModel>()

    init {
        observable.value = this
    }

    var phone: String? = null
        set(value) {
            if (field == value) return
            field = value
            var error: String? = null
            // Empty or null input means no error, so the phone is optional. The length limit is
            // tested first, so a 51-character value gets the length message even if it would match
            // the phone pattern.
            if (field != null && !TextUtils.isEmpty(field) && field!!.length > 50) {
                error = "Phone number cannot be more than 50"
            } else if (field != null && !TextUtils.isEmpty(field) && !Patterns.PHONE.matcher(
                    field
                ).matches()
            ) {
                error = "Enter a valid phone number"
            }
            this.phoneError = error
            observable.postValue(this)

        }

    @get:Bindable
    var phoneError: String? = null
        set(phoneError) {
            if (field == phoneError) return
            field = phoneError
            notifyPropertyChanged(BR.phoneError)
        }

    var email: String? = null
        set(value) {
            if (field == value) return
            field = value
            var error: String? = null
            if (field != null && !TextUtils.isEmpty(field) && field!!.length > 50) {
                error = "Email cannot be more than 50"
            } else if (field != null && !TextUtils.isEmpty(field) && !Utils.isValidEmail(field!!)) {
                // The format check is done by Utils.isValidEmail, and it is reached only for a
                // non-empty value of at most 50 characters.
                error = "Enter a valid email address"
            }
            this.emailError = error
            observable.postValue(this)
        }

    @get:Bindable
    var emailError: String? = null
        set(emailError) {
            if (field == emailError) return
            field = emailError
            notifyPropertyChanged(BR.emailError)
        }

    var website: String? = null
        set(value) {
            if (field == value) return
            field = value
            observable.postValue(this)
        }

    var facebook: String? = null
        set(value) {
            if (field == value) return
            field = value
            observable.postValue(this)
        }

    /**
     * Each assignment goes through its setter, so one call may post to the observable up to four
     * times.
     */
    fun bind(phone: String?, email: String?, website: String?, facebook: String?) {
        this.phone = phone
        this.email = email
        this.website = website
        this.facebook = facebook
    }

    @get:Bindable
    var cStringLongitudeError: String? = null
        set(cStringLongitudeError) {
            if (field == cStringLongitudeError) return
            field = cStringLongitudeError
            notifyPropertyChanged(BR.cStringLongitudeError)
        }

    @get:Bindable
    var cStringLatitudeError: String? = null
        set(cStringLatitudeError) {
            if (field == cStringLatitudeError) return
            field = cStringLatitudeError
            notifyPropertyChanged(BR.cStringLatitudeError)
        }

    @get:Bindable
    var cStringLongitude: String? = null
        set(value) {
            if (field == value) return
            field = value
            var error: String? = null
            // Unlike phone and email, a blank longitude is an error. A value such as "200" parses
            // to 200 and fails the range test, while text like "abc" throws NumberFormatException
            // and gets the same range message.
            if (field == null || TextUtils.isEmpty(field)) {
                error = "Longitude can not be empty"
            } else if (field!!.isNotEmpty()) try {
                val longitude = field!!.toDouble()
                if (longitude > 180 || longitude < -180) error = "Longitude must be in -180 to 180 range"
            } catch (e: NumberFormatException) {
                error = "Longitude must be in -180 to 180 range"
            }
            cStringLongitudeError = error
            observable.postValue(this)
            notifyPropertyChanged(BR.cStringLongitude)
        }

    @get:Bindable
    var cStringLatitude: String? = null
        set(value) {
            if (field == value) return
            field = value
            var error: String? = null
            if (field == null || TextUtils.isEmpty(field)) {
                error = "Latitude can not be empty"
            } else if (field!!.isNotEmpty()) try {
                val latitude = field!!.toDouble()
                if (latitude > 90 || latitude < -90) error = "Latitude must be in -90 to 90 range"
            } catch (e: NumberFormatException) {
                error = "Latitude must be in -90 to 90 range"
            }
            cStringLatitudeError = error
            observable.postValue(this)
            notifyPropertyChanged(BR.cStringLatitude)
        }

    /**
     * Holds a View visibility constant and starts as INVISIBLE. The setter has no equality check,
     * so every assignment notifies the layout.
     */
    @get:Bindable
    var useCurrentLocation = View.INVISIBLE
        set(value) {
            field = value
            notifyPropertyChanged(BR.useCurrentLocation)
        }

    /**
     * Latitude is set first here. A null argument becomes the text "null", which fails to parse
     * and sets the range error for that field.
     */
    fun bind(latitude: Double?, longitude: Double?) {
        cStringLatitude = latitude.toString()
        cStringLongitude = longitude.toString()
    }

    fun bind(cLongitude: String?, cLatitude: String?) {
        this.cStringLongitude = cLongitude
        this.cStringLatitude = cLatitude
    }

    /**
     * True only when all four error fields are null. Since they start null, it stays true until
     * some setter records an error.
     */
    val isNext: Boolean
        get() = phoneError == null && emailError == null && (cStringLatitudeError == null) && cStringLongitudeError == null
}
