/*
 * Handles a successful save. It hides progress, confirms which step was saved, resets the step-one
 * fields and keeps any returned cover or video URL. It then sets the activity result to the saved
 * point plus a type label and repopulates the form.
 */
package zenrolor.fragments.create_new_feature

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.talrolor.xmap.R

import zenrolor.enums.LoadPage
import zenrolor.models.XPointDetails

internal class OnXPointSuccess(private val owner: CreateNewFeatureStep1Fragment) : (XPointDetails) -> Unit {
    override fun invoke(xPoint: XPointDetails) {
        owner.toggleProgress(LoadPage.HIDE_PROGRESS)
        // stepNumber is shown one-based, so step 0 appears as 1.
        owner.showMessage(owner.getString(R.string.changes_successfully_saved, (owner.stepNumber + 1).toString()))
        val intent = Intent()
        intent.putExtra("xPoint", xPoint)
        owner.viewModel.clearFieldsForStepOne()
        if (xPoint.coverUrl != null) {
            owner.viewModel.coverUrl.value = xPoint.coverUrl
        }
        if (xPoint.videoUrl != null) {
            owner.viewModel.videoCoverUrl.value = xPoint.videoUrl
        }
        // A custom or empty subType reports the typed custom text, or "Other" when that text is
        // empty. Any other subType reports its display value.
        intent.putExtra("type", if (owner.viewModel.subType.value == "custom" || owner.viewModel.subType.value == "") {
            if (owner.viewModel.customType.isEmpty()) "Other" else owner.viewModel.customType
        } else {
            owner.viewModel.subTypeDisplayValue
        })
        owner.activity?.setResult(AppCompatActivity.RESULT_OK, intent)
        owner.populate()
    }
}
