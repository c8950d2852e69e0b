/*
 * Bottom-sheet page shown before a profile exists: on each start it looks up the signed-in user's
 * profile and moves to MeMapMainProfileFragment if one is found. If the user is not authenticated,
 * it hands over to AuthorizationMeOnMapFragment instead. The create button hides the content
 * behind a loader and opens MeOnMapCreateProfile. When the fragment restarts, the lookup runs
 * again: a found profile replaces the page, while onMeOnMapError hides the loader and brings back
 * the content.
 */
package eltavex.fragments.profile

import android.content.Intent
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import core.MyArea
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import io.reactivex.disposables.CompositeDisposable
import eltavex.activities.MeOnMapCreateProfile
import eltavex.fragments.MeOnMapBaseFragment
import eltavex.models.MeOnMapM
import eltavex.repository.MeOnMapRepository
import net.talrolor.xmap.R
import utils.Preference
import utils.RxHelper

class MeMapEmptyFragment: MeOnMapBaseFragment(), SupportBottomSheet {

    private lateinit var scrollContent: NestedScrollView
    private lateinit var meOnMapRepository: MeOnMapRepository
    /**
     * Created anew in onStart and disposed in onStop, so both repository subscriptions live only
     * while the fragment is started.
     */
    private var disposables: CompositeDisposable? = null

    override fun caught(action: String, data: Bundle?) {}
    override fun canFinish(): Boolean {
        return true
    }

    override fun getTitle(): String? {
        return "Create 'Me on Map'"
    }

    override fun showDivider(): Boolean {
        return true
    }
    /**
     * appear and leave switch nested scrolling on and off. The current flag is saved in
     * onSaveInstanceState and read back in onCreateView, where it defaults to true.
     */
    override fun appear() {
        scrollContent.isNestedScrollingEnabled = true

    }

    override fun leave() {
        scrollContent.isNestedScrollingEnabled = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new repository is built from the application context on every attach and closed in
        // onDestroy.
        meOnMapRepository = MeOnMapRepository(context.applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_me_map_empty, container, false).apply {
            scrollContent = this.findViewById(net.talrolor.calldoctors.R.id.scroll_content)
            scrollContent.isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val button = requireView().findViewById<MaterialButton>(R.id.meonmap_create_profile)
        // The loader stays visible until onMeOnMapError hides it; nothing here clears it if the
        // created profile is found, because that case replaces the whole page.
        button?.setOnClickListener() {
            val load = requireView().findViewById<ConstraintLayout>(R.id.load_data)
            load.visibility = View.VISIBLE
            val view = requireView().findViewById<NestedScrollView>(R.id.scroll_content)
            view.visibility = View.INVISIBLE
            val intent = Intent(activity, MeOnMapCreateProfile::class.java)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        disposables = CompositeDisposable()
        onInit()
    }

    override fun onStop() {
        super.onStop()
        disposables?.dispose()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isNestedScrollingEnabled", scrollContent.isNestedScrollingEnabled)
    }

    override fun onDestroy() {
        meOnMapRepository.close()
        super.onDestroy()
    }

    /**
     * When there is no activity, nothing happens. The lookup is started only after both streams
     * are subscribed and added to disposables. Errors on the data stream are ignored by the empty
     * handler, and username!! throws if no username is stored while the user counts as
     * authenticated.
     */
    private fun onInit() {
        activity?.let {
            if (MyArea.isAuthenticated()) {
                val username = Preference.getUsername(it)
                val disposable1 = meOnMapRepository.didMeOnMapDate
                    .compose(RxHelper().observableTransformer())
                    .subscribe({ onMeOnMap(it) }, { })

                val disposable2 = meOnMapRepository.didMeOnMapDateError
                    .compose(RxHelper().observableTransformer())
                    .subscribe({ onMeOnMapError(it) })

                disposables?.add(disposable1)
                disposables?.add(disposable2)
                meOnMapRepository.getMeOnMapByUserNameOther(username!!)
            } else {
                (parentFragment as? BottomSheetController)?.showFragment(AuthorizationMeOnMapFragment(), true)
            }
        }
    }

    /**
     * Replaces this page with the main profile page for the found profile's id.
     */
    private fun onMeOnMap(item: MeOnMapM) {
        (parentFragment as? BottomSheetController)?.showFragment(MeMapMainProfileFragment.newInstance(item.id), true)
    }

    /**
     * Error 0 restores the form silently, and any other value is first shown with showMessage. In
     * both cases the loader is hidden and the scroll content is visible again.
     */
    private fun onMeOnMapError(error: Int) {
        if (error != 0) {
            showMessage(error)
        }

        val load = requireView().findViewById<ConstraintLayout>(R.id.load_data)
        load.visibility = View.INVISIBLE
        val view = requireView().findViewById<NestedScrollView>(R.id.scroll_content)
        view.visibility = View.VISIBLE
    }

    companion object {

        fun newInstance() = MeMapEmptyFragment()

    }
}
