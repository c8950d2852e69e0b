/*
 * Extension functions for views. They load images with Glide, read a view's global visible
 * rectangle and force icons in a PopupMenu. The two loaders build a RequestOptions chain of size
 * override, crop and transforms, then load the source into the view. compatSetForceShowIcon uses
 * the platform call on Android Q and later. On older versions it reaches the menu helper through
 * reflection.
 */
package extensions

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Size
import android.view.View
import android.widget.PopupMenu
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import net.talrolor.xmap.R

/**
 * Callers also name path imageUrl, overrideSize size, expectedSize or imageSize, and errorResId
 * placeholder; isShowProgressBar false leaves out the spinner.
 */
fun AppCompatImageView.loadImage(

	path: String? = null,
	uri: Uri? = null,
	overrideSize: Size? = null,
	circleCrop: Boolean = false,
	errorResId: Int = R.drawable.no_image_icon,
	cornerRadius: Int? = null,
	requestListener: RequestListener<Drawable>? = null,
	imageUrl: String? = path,
	size: Size? = overrideSize,
	expectedSize: Size? = size,
	imageSize: Size? = expectedSize,
	placeholder: Int = errorResId,
	isShowProgressBar: Boolean = true
) {

	// A spinner shows while loading, and placeholder (errorResId) shows on failure.
	var requestOptions = RequestOptions().error(placeholder)
	// The spinner uses a 5px stroke and a 30px radius. It is started here so it animates while
	// Glide shows it as the placeholder.
	if (isShowProgressBar) {
		val circularProgressDrawable = CircularProgressDrawable(context).apply {
			strokeWidth = 5f
			centerRadius = 30f
			start()
		}
		requestOptions = requestOptions.placeholder(circularProgressDrawable)
	}

	// imageSize falls back through expectedSize, size and overrideSize, so the most specific name
	// given wins. For example, overrideSize 100x100 alone gives override(100, 100).
	imageSize?.also { requestOptions = requestOptions.override(it.width, it.height) }

	if (circleCrop)
		requestOptions = requestOptions.circleCrop()
	cornerRadius?.also { radius -> requestOptions = requestOptions.transform(RoundedCorners(radius)) }

	// A non-null uri takes precedence over imageUrl.
	val requestBuilder =
		if (uri != null) {
			Glide.with(context).load(uri)
		} else Glide.with(context).load(imageUrl)

	requestBuilder.apply(requestOptions).listener(requestListener).into(this)
}

/**
 * Unlike loadImage, no placeholder or error drawable is set, so a failed load leaves the view as
 * Glide sets it.
 */
fun AppCompatImageView.loadImageFromResources(@DrawableRes resId: Int, overrideSize: Size? = null, circleCrop: Boolean = false) {

	var requestOptions = RequestOptions()
	overrideSize?.also { requestOptions = requestOptions.override(it.width, it.height) }

	if (circleCrop) {
		requestOptions = requestOptions.circleCrop()
	}


	Glide.with(context)
		.load(resId)
		.apply(requestOptions)
		.into(this)
}

/**
 * Returns a Rect representing the global visible coordinates of the View.
 */
fun View.getGlobalVisibleRect(): Rect {

	val rect = Rect()
	// The boolean result saying whether any part is visible is dropped, so callers see only the
	// rectangle.
	getGlobalVisibleRect(rect)
	return rect
}

@SuppressLint("SoonBlockedPrivateApi")
fun PopupMenu.compatSetForceShowIcon(flag: Boolean) {
	// From API 29, PopupMenu has a public setForceShowIcon.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		setForceShowIcon(flag)
	} else {
		// using reflection in order to show the pop up menu icons
		try {
			// The private mPopup field is read, and its setForceShowIcon(boolean) is called. Any
			// failure is swallowed, so the call then changes nothing.
			val popupMenuFields = PopupMenu::class.java.getDeclaredField("mPopup")
			popupMenuFields.isAccessible = true
			val menuHelper = popupMenuFields.get(this)
			if (menuHelper != null) {
				val setForceShowIconMethod = menuHelper.javaClass.getDeclaredMethod(
					"setForceShowIcon",
					java.lang.Boolean.TYPE
				)
				setForceShowIconMethod.invoke(menuHelper, flag)
			}
		} catch (e: Exception) {
			//fail safe
		}
	}
}
