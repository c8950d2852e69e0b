/*
 * Provides shared behaviour for fragments whose subclasses supply openProfile and
 * onActionHappened: it loads users from the repository, expands and collapses long text, shows
 * snackbars, requests map display and loads images with Glide. Every network subscription goes
 * into one CompositeDisposable, which onDestroy disposes before calling the superclass, so pending
 * loads stop delivering results once the fragment is destroyed. User lookups serialize a one-key
 * map to JSON, post it, and route the result either to the caller's callback or to onError. Map
 * requests are not handled here; they become a Bundle passed to the subclass through
 * onActionHappened.
 */
package zenrolor.fragments

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson

import entities.data.applications.HighlightedPoint
import entities.data.common.User

import fragments.BaseFragment

import io.reactivex.disposables.CompositeDisposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository
import utils.RxHelper

abstract class DetailsBase : BaseFragment() {

    companion object {
        /**
         * This is the action name showLocationOnMap sends to onActionHappened, so subclasses
         * should compare against it.
         */
        const val actionOnShowOnMap = "action_on_show_on_map"
    }


    /**
     * checkIfShowMoreLessNeeded and toggleTextView share this threshold, and toggleTextView treats
     * maxLines equal to it as the collapsed state.
     */
    private val collapsedLineCount = 3

    val disposables = CompositeDisposable()

    override fun onDestroy() {
        // After dispose, RxJava disposes anything later added to this composite immediately, so
        // loads started after destruction never call back.
        disposables.dispose()
        super.onDestroy()
    }

    abstract fun openProfile(data: Bundle)
    abstract fun onActionHappened(action: String, data: Bundle?)


    /**
     * Posts {"name": userName} and passes the resulting User to onSuccess; failures go to onError.
     */
    fun loadUserByName(userName: String, onSuccess: (User) -> Unit) {
        val dto = mapOf("name" to userName)
        val json = Gson().toJson(dto)

        val body = RequestBody.create(MediaType.parse("application/json"), json)

        disposables.add(
            Repository.MyArea.getInstance().getUserByNameOverSingle(body)
                .compose(RxHelper().singleTransformer())
                .subscribe({ onSuccess(it) }, { onError(it) })
        )
    }

    /**
     * Does the same as loadUserByName but keys the body by "id".
     */
    fun loadUserById(userId: String, onSuccess: (User) -> Unit) {
        val dto = mapOf("id" to userId)
        val json = Gson().toJson(dto)

        val body = RequestBody.create(MediaType.parse("application/json"), json)

        disposables.add(
            Repository.MyArea.getInstance().getUserById(body)
                .compose(RxHelper().singleTransformer())
                .subscribe({ onSuccess(it) }, { onError(it) })
        )
    }

    fun onError(error: Throwable) {
        // A failed DNS lookup is reported as a localized no-network message; any other error is
        // passed on as is.
        if (error is UnknownHostException) showMessage(getString(R.string.no_network_connection))
        else showMessage(error)
    }

    fun checkIfShowMoreLessNeeded(tv: MaterialTextView): Boolean {
        // lineCount is 0 before the text is laid out, so calling this too early returns false.
        return tv.lineCount > collapsedLineCount
    }

    fun toggleTextView(
        tv: MaterialTextView,
        btn: MaterialButton,
    ) {
        val lines: Int

        // When collapsed, the view expands to its full line count: 7 lines of text animate
        // maxLines from 3 to 7. Any other maxLines collapses it back to 3.
        if (tv.maxLines == collapsedLineCount) {
            btn.text = getString(R.string.show_less)
            lines = tv.lineCount
        } else {
            btn.text = getString(R.string.show_more)
            lines = collapsedLineCount
        }

        // The animator drives setMaxLines through the "maxLines" property over 200 ms.
        ObjectAnimator.ofInt(tv, "maxLines", lines)
            .setDuration(200)
            .start()
    }

    fun showInfoMessage(msg: String) {
        // If the fragment is detached, activity is null and no snackbar is shown.
        activity?.findViewById<ViewGroup>(android.R.id.content)?.let {
            Snackbar.make(it, msg, Snackbar.LENGTH_LONG).show()
        }
    }

    fun showLocationOnMap(
        lat: Double,
        lon: Double,
        id: String,
        type: String?,
        name: String?,
        half: Boolean,
        subtype: String? = null
    ) {
        // A null type or name is stored as an empty string.
        val point = HighlightedPoint(id, lat, lon, type.orEmpty(), subtype, name.orEmpty(), 1)
        val bundle = Bundle().apply {
            putParcelable("key_point", point)
            putBoolean("key_half", half)
        }

        // The subclass receives the point under key_point and the half flag under key_half.
        onActionHappened(actionOnShowOnMap, bundle)
    }

    fun loadImage(
        imageView: AppCompatImageView, url: String?,
        errorId: Int? = null,
        withAnimation: Boolean = false,
        roundedCorners: Int? = null,
        listener: RequestListener<Bitmap>? = null,
    ) {
        // Glide.with(this) ties the request to this fragment's lifecycle.
        var reqBuilder = Glide.with(this)
            .asBitmap()
            .load(url)

        var reqOptions = RequestOptions()
        if (roundedCorners != null) {
            // CenterCrop runs before RoundedCorners, so the corners (radius in pixels) are cut
            // from the already cropped image.
            reqOptions = reqOptions.transform(CenterCrop(), RoundedCorners(roundedCorners))
        }

        errorId?.let {
            reqBuilder = reqBuilder.error(it)
        }

        if (withAnimation) {
            reqBuilder = reqBuilder
                .transition(BitmapTransitionOptions.withCrossFade())
        }

        if (listener != null) reqBuilder.listener(listener)

        reqBuilder
            .apply(reqOptions)
            .into(imageView)
    }
}
