/*
 * Base for the pages of the event creation flow. Each page shares one activity-scoped view model
 * and collects its RxJava subscriptions in one container. On the next button it validates, stores
 * its input, then either advances or submits. Submitting on the last page needs a signed-in user
 * and the event-create permission, or else the login screen opens.
 */
package events.create_event_v2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import authentication.signin.AuthenticationActivity
import core.MyArea
import entities.data.map.XPoint
import events.CreateUpdateEventVMv2
import events.IEventsFragments
import io.reactivex.disposables.CompositeDisposable
import subscriptions.PermissionManager
import subscriptions.UserPermission
import zenrolor.fragments.StepBaseFragment

abstract class EventStepFragment : StepBaseFragment() {

    lateinit var mContext: Context

    lateinit var viewModel: CreateUpdateEventVMv2
    var eventsFragmentsListener: IEventsFragments? = null

    /**
     * Cleared rather than disposed in onDestroyView, so the same container still accepts
     * subscriptions after the view is recreated.
     */
    var disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // Null when the host does not implement IEventsFragments, which turns page navigation and
        // the XPoint lookup into no-ops.
        if (context is IEventsFragments) eventsFragmentsListener = context
        else eventsFragmentsListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            // Scoped to the activity, so every step fragment reads and writes the same instance.
            val mv = ViewModelProviders.of(activity!!).get(CreateUpdateEventVMv2::class.java)
            if(mv != null) viewModel = mv
            else throw Exception("InvalidActivity")
        } else throw Exception("InvalidActivity")
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    fun getUserXPoints(): List<XPoint>? = eventsFragmentsListener?.getUserXPoints()

    override fun onNextButtonClicked() {
        // An invalid page stops here and the user stays on it.
        if(! validData()) return
        // Input is stored before branching, so both advancing and submitting see it.
        addInfoToViewModel()
        if(isLastPage){
            if (MyArea.isAuthenticated()) {
                parentFragmentManager
                // sendForm is called from the callback given to autoEvaluate, not directly.
                PermissionManager.autoEvaluate(requireActivity(), UserPermission.EVENT_CREATE) {
                    sendForm()
                }
            }
            else showLoginMsg()
        }
        else eventsFragmentsListener?.goToNextPage()
    }

    open fun checkDate() {}

    fun showLoginMsg(){
        activity?.let {
            val intent = Intent(it, AuthenticationActivity::class.java)
            // Started from the activity, so request code 1010 comes back to the activity's
            // onActivityResult.
            it.startActivityForResult(intent, 1010)
        }
    }
}
