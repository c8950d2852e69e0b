/*
 * Shows the user's balance, fetched from the repository each time the fragment resumes. Each fetch
 * subscribes to a Single and joins a CompositeDisposable. Success writes the money text into
 * total_balance, and failure shows a message, with a separate one for unknown-host errors. The
 * container is cleared in onDestroyView so no callback touches a dead view, and it is disposed in
 * onDestroy.
 */
package consulting.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import entities.data.applications.Balance
import fragments.BaseFragment
import fragments.bottom.contracts.SupportBottomSheet
import io.reactivex.disposables.CompositeDisposable
import java.net.UnknownHostException
import net.talrolor.xmap.R
import utils.Preference
import utils.Repository
import utils.RxHelper

class ConsultBalanceFragment : BaseFragment(), SupportBottomSheet {
    /**
     * This is cleared in onDestroyView and disposed in onDestroy, which cancels any request still
     * running.
     */
    private var disposables: CompositeDisposable? = CompositeDisposable()
    private var accessTokenGlobal: String? = null


    // -------------------------- Override Parent -------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.consult_balance_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.consulting_balance)
        // The token is kept only when the preference yields one; a null leaves the field as it
        // was.
        Preference.getAccessToken(requireActivity())?.let { accessTokenGlobal = it }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here, not once in onViewCreated, refreshes the balance whenever the user
        // returns.
        updateBalance()
    }

    override fun showDivider() = true

    // -------------------------- End of Override Parent -------------------------------------------------------------

    override fun getTitle() :String{
        return ("My Balance")
    }

    override fun onDestroyView() {
        // clear cancels pending fetches but leaves the container usable, so later resumes can
        // still add to it.
        disposables?.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // After dispose, any subscription added to the container is disposed at once.
        disposables?.dispose()
        super.onDestroy()
    }

    override fun appear() {
    }

    override fun leave() {
    }

    override fun canFinish(): Boolean {
        return true
    }

    override fun caught(action: String, data: Bundle?) {
    }

    /**
     * Fetches the balance and shows it.
     */
    private fun updateBalance() {
        val subscription = Repository.MyArea.instance.getBalance()
            .compose(RxHelper<Balance?>().singleTransformer())
            .subscribe(::onSuccess, ::onError)
        // Each resume adds another subscription here. All of them are cancelled together in
        // onDestroyView or onDestroy.
        disposables?.add(subscription)
    }

    /**
     * Accepts only successful responses.
     */
    private fun onSuccess(balance: Balance) {
        // requireView throws when no view exists; the clear in onDestroyView stops this callback
        // from arriving after the view is gone.
        val view = requireView().findViewById<MaterialTextView>(R.id.total_balance)
        view.text = balance.getMoney()
    }

    /**
     * Processes error.
     */
    private fun onError(error: Throwable) {
        // UnknownHostException means the host name could not be resolved, which is reported as
        // being offline.
        if (error is UnknownHostException) {
            showMessage("No internet connection")
            return
        }
        showMessage(R.string.consulting_balance_error)
    }

    companion object {
        fun newInstance() = ConsultBalanceFragment()
    }
}
