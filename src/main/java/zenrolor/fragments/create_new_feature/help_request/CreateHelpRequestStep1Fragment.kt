/*
 * Configures the shared step-one creation screen for help requests: each override hands the parent
 * fragment a fixed value or call, so the request type, title, type list, error text and server
 * endpoint come from here while the flow itself stays in the parent. Build it through newInstance
 * so the "copy" flag reaches the fragment through its arguments bundle.
 */
package zenrolor.fragments.create_new_feature.help_request

import android.os.Bundle

import contracts.requests.MyArea

import io.reactivex.Single

import net.talrolor.xmap.R

import okhttp3.RequestBody
import okhttp3.ResponseBody

import zenrolor.enums.StepType
import zenrolor.fragments.create_new_feature.CreateNewFeatureStep1Fragment

class CreateHelpRequestStep1Fragment: CreateNewFeatureStep1Fragment() {

  override var stepType: StepType = StepType.HELP_REQUEST_STEP_1

  override fun prefix(): String {
    return "helprequest_"
  }

  override fun getTitleId(): Int {
    return R.string.help_request_details_title
  }

  /**
   * Forwards the caller's authorization and body unchanged to the help-request step-one endpoint.
   */
  override fun saveStep1(repo: MyArea, authorization: String, requestBody: RequestBody): Single<ResponseBody> {
    return repo.saveHelpRequestStep1(authorization, requestBody)
  }

  override fun resourceTypesId(): Int {
    return R.raw.help_request_types
  }

  override fun selectTypeError(): Int {
    return R.string.select_help_request_type
  }

  companion object {
    fun newInstance(copy: Boolean): CreateHelpRequestStep1Fragment {
      val fragment = CreateHelpRequestStep1Fragment()
      val args = Bundle()
      args.putBoolean("copy", copy)
      fragment.arguments = args;
      return fragment
    }
  }
}
