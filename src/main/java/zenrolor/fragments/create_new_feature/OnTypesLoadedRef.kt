/*
 * Forwards each loaded type list to an OnTypesLoaded by delegation.
 */
package zenrolor.fragments.create_new_feature

import zenrolor.models.TypePresenter

internal class OnTypesLoadedRef(private val onSuccess: OnTypesLoaded) : (ArrayList<TypePresenter>) -> Unit by onSuccess
