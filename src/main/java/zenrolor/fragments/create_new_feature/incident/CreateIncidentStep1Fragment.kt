/*
 * Configures the shared step-one creation screen for incidents: the overrides give the parent
 * fragment its step identifier, the "incident_" prefix, the title, the raw list of incident types,
 * the error shown when no type is chosen and the repository call for the step-one save. Use
 * newInstance so the "copy" flag arrives in the arguments bundle.
 */
package zenrolor.fragments.create_new_feature.incident

import android.os.Bundle

import contracts.requests.MyArea

import io.reactivex.Single

import net.talrolor.xmap.R

import okhttp3.RequestBody
import okhttp3.ResponseBody

import zenrolor.enums.StepType
import zenrolor.fragments.create_new_feature.CreateNewFeatureStep1Fragment

class CreateIncidentStep1Fragment: CreateNewFeatureStep1Fragment() {

  override var stepType: StepType = StepType.INCIDENT_STEP_1

  override fun prefix(): String {
    return "incident_"
  }

  override fun getTitleId(): Int {
    return R.string.incident_details_title
  }

  /**
   * Passes the authorization through untouched.
   */
  override fun saveStep1(repo: MyArea, authorization: String, requestBody: RequestBody): Single<ResponseBody> {
    return repo.saveIncidentStep1(authorization, requestBody)
  }

  override fun resourceTypesId(): Int {
    return R.raw.incident_types
  }

  override fun selectTypeError(): Int {
    return R.string.select_incident_type
  }

  companion object {
    fun newInstance(copy: Boolean): CreateIncidentStep1Fragment {
      val fragment = CreateIncidentStep1Fragment()
      val args = Bundle()
      args.putBoolean("copy", copy)
      fragment.arguments = args;
      return fragment
    }
  }
}
