/*
 * Configures the shared step-two creation screen for incidents with the incident endpoints for the
 * final save and the step-two upload, the success text and the step identifiers; when these are
 * called is left to the parent fragment. Build it through newInstance, which stores the "copy"
 * flag in the arguments bundle.
 */
package zenrolor.fragments.create_new_feature.incident

import android.os.Bundle

import contracts.requests.MyArea

import io.reactivex.Single

import net.talrolor.xmap.R

import okhttp3.RequestBody
import okhttp3.ResponseBody

import zenrolor.UploadVideoUtils
import zenrolor.enums.StepType
import zenrolor.enums.VideoUploadStatus
import zenrolor.fragments.create_new_feature.CreateNewFeatureStep2Fragment
import zenrolor.models.XPointDetails

class CreateIncidentStep2Fragment: CreateNewFeatureStep2Fragment() {

  override var stepType: StepType = StepType.INCIDENT_STEP_2

  override fun save(repo: MyArea, requestBody: RequestBody): Single<XPointDetails> {
    return repo.saveIncident(requestBody)
  }

  override fun saveStep2(repo: MyArea, authorization: String, requestBody: RequestBody): Single<ResponseBody> {
    return repo.saveIncidentStep2(authorization, requestBody)
  }

  /**
   * Combines the localized text with the video upload status; getString throws if the fragment is
   * not attached.
   */
  override fun successCreatedMessage(videoStatus: VideoUploadStatus): CharSequence {
    val textId = R.string.incident_was_successfully_created
    val text = getString(textId)
    return UploadVideoUtils().getSpannableString(text, videoStatus, null, context)
  }

  /**
   * Returns the step-one value, not INCIDENT_STEP_2.
   */
  override fun createEnum(): StepType {
    return StepType.INCIDENT_STEP_1
  }

  companion object {
    fun newInstance(copy: Boolean): CreateIncidentStep2Fragment {
      val fragment = CreateIncidentStep2Fragment()
      val args = Bundle()
      args.putBoolean("copy", copy)
      fragment.arguments = args;
      return fragment
    }
  }
}
