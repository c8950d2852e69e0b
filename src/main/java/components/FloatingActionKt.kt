/*
 * Gives every FloatingAction a data() accessor that returns its subtype's extras map. The when is
 * exhaustive over the sealed class, so a new subtype needs a branch here.
 */
@file:JvmName("FloatingActionKt")

package components

import android.os.Parcelable

fun FloatingAction.data(): Map<String, Parcelable>? =
    when (this) {
        is FloatingAction.CreateMeOnMap -> this.data
        is FloatingAction.CreateBusiness -> this.data
        is FloatingAction.CreateEvent -> this.data
        is FloatingAction.CreatePoi -> this.data
        is FloatingAction.CreateVirtualStore -> this.data
        is FloatingAction.CreateHelpRequest -> this.data
        is FloatingAction.CreateIncident -> this.data
    }
