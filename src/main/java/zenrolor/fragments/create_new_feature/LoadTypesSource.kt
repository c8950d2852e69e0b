/*
 * Type-loading supplier that delegates each call to LoadTypePresenters.
 */
package zenrolor.fragments.create_new_feature

import zenrolor.models.TypePresenter

internal class LoadTypesSource(private val load: LoadTypePresenters) : () -> ArrayList<TypePresenter> by load
