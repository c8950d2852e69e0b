/*
 * Feeds a profile screen through data binding. Each setter stores a new value only when it differs
 * from the current one, then raises a change for that property's id. The contact setters also
 * derive a View.VISIBLE or View.GONE flag, so a layout can hide rows that have no value. The bind
 * methods group related properties and route every value through these setters, so only values
 * that changed raise notifications.
 */
package eltavex.view_models

import android.view.View
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import java.util.Locale

// The ids passed to notifyPropertyChanged are the generated data binding property ids.
class MeOnMapProfileUserViewModel : BaseObservable() {

    @get:Bindable
    var profileUser: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(29)
            }
        }
    @get:Bindable
    var profileName: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(28)
            }
        }

    /**
     * A null, empty or "custom" subtype, in any letter case, is stored as "Other", so null becomes
     * "Other". The change check compares the raw input with the stored, already-normalized value.
     * Setting "custom" while "Other" is stored therefore passes the check and raises a
     * notification even though the field is unchanged.
     */
    @get:Bindable
    var subtype: String? = null
        set(value) {
            if (field != value) {
                var str = value
                if (value.isNullOrEmpty()){
                    str = "Other"
                } else if (value.toLowerCase(Locale.ROOT) == "custom"){
                    str = "Other"
                }
                field = str
                notifyPropertyChanged(30)
            }
        }

    /**
     * Starts as an empty string, unlike most text properties here, so a first assignment of null
     * counts as a change and notifies.
     */
    @get:Bindable
    var availableState: String? = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(1)
            }
        }
    @get:Bindable
    var lastUpdateHour: CharSequence = ""
    set(value) {
        if (field != value) {
            field = value
            notifyPropertyChanged(20)
        }
    }

    @get:Bindable
    var priceRange: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(25)
            }
        }

    @get:Bindable
    var description: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(6)
            }
        }

    @get:Bindable
    var phoneVisible: Int = View.GONE
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(24)
            }
        }

    @get:Bindable
    var phone: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(22)
                // Visibility is updated after the phone's own notification, and only when the
                // phone changes: "" gives GONE and "123" gives VISIBLE. The email, website,
                // facebookLink and xsite setters follow the same rule. Assigning phoneVisible
                // directly can leave it out of step with phone until the phone next changes.
                phoneVisible = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

    @get:Bindable
    var emailVisible: Int = View.GONE
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(9)
            }
        }
    @get:Bindable
    var email: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(7)
                emailVisible = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

    @get:Bindable
    var websiteVisible: Int = View.GONE
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(34)
            }
        }
    @get:Bindable
    var website: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(33)
                websiteVisible = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

    @get:Bindable
    var facebookLinkVisible: Int = View.GONE
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(12)
            }
        }
    @get:Bindable
    var facebookLink: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(11)
                facebookLinkVisible = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

    /**
     * Nullable despite the false default, because bindBoolean can store null, and the change check
     * treats null as distinct from false.
     */
    @get:Bindable
    var profileCall: Boolean? = false
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(26)
            }
        }

    @get:Bindable
    var profileChat: Boolean? = false
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(27)
            }
        }

    @get:Bindable
    var xsiteLinkVisible: Int = View.GONE
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(36)
            }
        }

    @get:Bindable
    var xsite: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(35)
                xsiteLinkVisible = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

    /**
     * Kept as a plain private field: it is not Bindable, has no getter here, and bindListImage
     * raises no notification.
     */
    private var listImage: List<String>? = null

    fun bindListImage(listImage: List<String>?) {
        this.listImage = listImage
    }

    /**
     * Assigns through each setter in turn, so subtype gets the same normalization and unchanged
     * values raise nothing. For example, an unchanged profileName with a new description notifies
     * only the description id.
     */
    fun bindString(profileUser: String?, profileName: String?, subtype: String?, avaibleState: String?, priceRange: String?, description: String?) {
        this.profileUser = profileUser
        this.profileName = profileName
        this.subtype = subtype
        this.availableState = avaibleState
        this.priceRange = priceRange
        this.description = description
    }
    /**
     * Each contact that changes also recomputes its visibility flag. For example, a null phone
     * with a non-empty email leaves the phone row GONE and makes the email row VISIBLE.
     */
    fun bindContacts(phone: String?, email: String?, website: String?, facebookLink: String?, xsite: String?) {
        this.phone = phone
        this.email = email
        this.website = website
        this.facebookLink = facebookLink
        this.xsite = xsite
    }
    fun bindBoolean(profileCall: Boolean?, profileChat: Boolean?) {
        this.profileCall = profileCall
        this.profileChat = profileChat
    }

    fun bindLastUpdateDate(lastUpdateHour: CharSequence) {
        this.lastUpdateHour = lastUpdateHour
    }

}
