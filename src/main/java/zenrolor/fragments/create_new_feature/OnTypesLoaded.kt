/*
 * Receives the loaded types and stores them on the fragment. When editing or copying, it restores
 * the type selection from the view model's subType, either as a known type with its label and icon
 * or as a custom type.
 */
package zenrolor.fragments.create_new_feature

import android.view.View

import net.talrolor.xmap.R

import zenrolor.models.TypePresenter

internal class OnTypesLoaded(private val owner: CreateNewFeatureStep1Fragment) : (ArrayList<TypePresenter>) -> Unit {
    override fun invoke(types: ArrayList<TypePresenter>) {
        owner.types = types
        if (owner.viewModel.isEditing || owner.copy) {
            val selectedType = types.find {
                it.key == owner.viewModel.subType.value
            }
            selectedType?.apply {
                owner.selectedTypeText.setText(value)
                owner.viewModel.subTypeDisplayValue = value
                owner.selectTypeButton.setImageResource(resourceId)
            } ?: kotlin.run {
                owner.viewModel.customType = owner.viewModel.subType.value ?: ""
                owner.viewModel.subType.value = "custom"
                owner.selectedTypeText.setText(R.string.type_custom)
                owner.customTypeLayout.visibility = View.VISIBLE
                owner.customTypeText.setText(owner.viewModel.customType)
                owner.selectTypeButton.setImageResource(owner.resources.getIdentifier(owner.prefix() + "custom", "drawable", owner.context?.packageName))
            }
        }
    }
}
