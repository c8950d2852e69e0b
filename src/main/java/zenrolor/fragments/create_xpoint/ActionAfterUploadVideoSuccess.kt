/*
 * Applies a finished video upload to the step fragment. It hides progress, marks the view model
 * edited and clears the local cover and video paths. It copies any returned cover and video URLs
 * into the view model's live values, then, if a listener exists, refreshes this step and shows a
 * saved message.
 */
package zenrolor.fragments.create_xpoint

import net.talrolor.xmap.R
import zenrolor.enums.LoadPage
import zenrolor.models.XPointDetails

internal class ActionAfterUploadVideoSuccess(private val fragment: XPointStepBaseFragment) :
        Function1<XPointDetails, Unit> {
    override fun invoke(xPointDetails: XPointDetails) {
        fragment.toggleProgress(LoadPage.HIDE_PROGRESS)
        fragment.viewModel.wasEdited = true
        fragment.viewModel.localCoverPath = ""
        fragment.viewModel.localVideoUri = null
        fragment.viewModel.localVideoCoverPath = null
        xPointDetails.coverUrl?.run {
            fragment.viewModel.coverUrl.value = this
        }

        xPointDetails.videoUrl?.run {
            fragment.viewModel.videoCoverUrl.value = this
        }

        fragment.xPointFragmentsListener?.run {
            updateStep(fragment.stepType)
            val titleOfStep: String =
                    fragment.getString(R.string.changes_successfully_saved,
                                       (fragment.stepNumber + 1).toString())
            fragment.showMessage(titleOfStep)
        }
    }
}
