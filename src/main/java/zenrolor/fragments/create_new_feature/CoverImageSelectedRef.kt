/*
 * Wraps a CoverImageSelected and forwards each Uri to it by delegation.
 */
package zenrolor.fragments.create_new_feature

import android.net.Uri

internal class CoverImageSelectedRef(private val selected: CoverImageSelected) : (Uri) -> Unit by selected
