/*
 * Resource helpers that read a value as a float, convert a dimension to dp, get a color on older
 * and newer APIs, and find a post's placeholder drawable by name with fallbacks.
 */
package extensions

import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import core.MyArea
import net.talrolor.xmap.R
import posts.NewPostFragment

fun Resources.getFloatBest(id: Int): Float {
    val resolvedValue = TypedValue()
    getValue(id, resolvedValue, true)
    return resolvedValue.float
}

/**
 * getDimension returns pixels, so 24px at density 2.0 gives 12.
 */
fun Resources.getDp(@DimenRes id: Int) = getDimension(id) / displayMetrics.density

fun Resources.compatGetColor(@ColorRes id: Int, theme: Resources.Theme? = null) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getColor(id, theme)
        else getColor(id)

/**
 * give back either drawable res id (from resources.getIdentifier) or default to R.drawable.placeholder_general
 * */
fun Resources.getPostIdentifier(type: String): Int {
    // Tries the name mapped through NewPostFragment.typeList first, then the raw type, then
    // placeholder_general; getIdentifier gives 0 when no drawable has a name, which moves on to
    // the next step.
    var placeholderId = getIdentifier("placeholder_${NewPostFragment.typeList[type]}", "drawable", MyArea.applicationPackageName)

    if (placeholderId == 0) {
        placeholderId = getIdentifier("placeholder_$type", "drawable", MyArea.applicationPackageName)

        if (placeholderId == 0) {
            placeholderId = R.drawable.placeholder_general
        }
    }

    return placeholderId
}

/**
 * The same look-up for callers that pass the resources as the first argument.
 */
@JvmName("postIdentifierOf")
fun getPostIdentifier(resources: Resources, type: String): Int = resources.getPostIdentifier(type)
