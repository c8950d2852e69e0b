/*
 * Holds the sign-in and sign-up form fields, each nullable. A setter that receives a value
 * different from the current one stores it and posts the whole view model through observable, so
 * observers always read the current snapshot of every field.
 */
package authentication.signin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SignInViewModel : ViewModel() {
    var firstName: String? = null
        set(value) {
            // Equal values are ignored, so setting email to "a" twice posts only once. Assigning
            // null to a field that is already null posts nothing.
            if(field != value){
                field = value
                observable.postValue(this)
            }
        }

    var lastName: String? = null
        set(value) {
            if(field != value){
                field = value
                observable.postValue(this)
            }
        }

    var email: String? = null
        set(value) {
            if(field != value){
                field = value
                observable.postValue(this)
            }
        }

    var username: String? = null
        set(value) {
            if(field != value){
                field = value
                observable.postValue(this)
            }
        }

    var password: String? = null
        set(value) {
            if(field != value){
                field = value
                observable.postValue(this)
            }
        }

    var usernameUp: String? = null
        set(value) {
            if(field != value){
                field = value
                observable.postValue(this)
            }
        }

    var passwordUp: String? = null
        set(value) {
            if(field != value){
                field = value
                observable.postValue(this)
            }
        }

    /**
     * The property initializers above write their backing fields directly without calling the
     * setters, so declaring this after them causes no post during construction.
     */
    val observable: MutableLiveData<SignInViewModel> = MutableLiveData()
    /**
     * Each assignment goes through its setter and can post up to three times. postValue may merge
     * these posts into one delivery.
     */
    fun bind(firstName: String?, lastName: String?, email: String?) {
        this.firstName = firstName
        this.lastName = lastName
        this.email = email
    }
}
