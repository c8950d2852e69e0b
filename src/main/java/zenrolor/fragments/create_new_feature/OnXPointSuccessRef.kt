/*
 * Forwards each saved point to an OnXPointSuccess by delegation.
 */
package zenrolor.fragments.create_new_feature

import zenrolor.models.XPointDetails

internal class OnXPointSuccessRef(private val onSuccess: OnXPointSuccess) : (XPointDetails) -> Unit by onSuccess
