/*
 * Image span that loads a drawable resource at its intrinsic size and centers it vertically on the
 * text line.
 */
package utils

import android.content.Context
import android.graphics.drawable.Drawable

class DynamicDrawableSpan(private val mContext:Context, private val mResourceId:Int):android.text.style.DynamicDrawableSpan(ALIGN_CENTER)
{
    override fun getDrawable(): Drawable {
        val drawable= mContext.getDrawable(mResourceId)!!
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }
}
