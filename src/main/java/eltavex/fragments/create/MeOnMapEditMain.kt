package eltavex.fragments.create

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import core.data.Reseller

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.net.UnknownHostException

import eltavex.activities.MeOnMapEditProfile
import eltavex.fragments.MeOnMapBaseFragment
import eltavex.fragments.interfaces.MeOnMapCommunicationBack
import eltavex.fragments.interfaces.OnFragmentInteractionListener
import eltavex.models.MeOnMapM
import eltavex.repository.MeOnMapRepository
import eltavex.view_models.MeOnMapViewModel

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.HttpException

import utils.Preference
import utils.Repository
import utils.RxHelper

import zenrolor.UploadVideoInfo
import zenrolor.UploadVideoUtils
import zenrolor.interfaces.UploadVideoListener

/**
 * Edit twin of MeOnMapCreateMain. It loads the me-on-map given by the activity's
 * ARGUMENT_KEY_ELTAVEX_MODE extra into the shared MeOnMapViewModel, shows MeOnMapEditContent, and
 * saves the one step that MeOnMapEditContent opened (its editState) with the step's own request.
 * viewModelOld holds the values last loaded or saved; Save is enabled only when the step differs.
 */
class MeOnMapEditMain : MeOnMapBaseFragment(), MeOnMapCommunicationBack, OnFragmentInteractionListener,
    UploadVideoListener {

    companion object {
        fun newInstance() = MeOnMapEditMain()
    }

    internal var viewModel: MeOnMapViewModel? = null
    internal var viewModelOld: MeOnMapViewModel? = null
    internal var meOnMapID: String? = null
    internal var accessToken: String? = null
    val disposables = CompositeDisposable()
    private var uploadVideoUtils: UploadVideoUtils? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_eltavex_create_main, container, false)
        // The toolbar's up arrow goes back through the same path as the device back button.
        activity?.findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar)
            ?.setNavigationOnClickListener { onActivityBackPress() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The card menu is the bottom of the child stack; each step opened from it is stacked above.
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.container, MeOnMapEditContent.newInstance())
                .commit()
        }
        view.findViewById<MaterialButton>(R.id.next_button)?.apply {
            setText(R.string.save)
            visibility = View.GONE
            setOnClickListener { didClickSave() }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity ?: return
        viewModel = ViewModelProviders.of(activity)[MeOnMapViewModel::class.java]
        if (viewModelOld == null) viewModelOld =
            ViewModelProviders.of(activity).get("MeOnMapEditMain.viewModelOld", MeOnMapViewModel::class.java)
        meOnMapID = activity.intent.getStringExtra(MeOnMapEditProfile.ARGUMENT_KEY_ELTAVEX_MODE)
        accessToken = Preference.getAccessToken(activity)

        viewModel?.observable?.observe(viewLifecycleOwner, Observer { vm -> updateSaveButton(vm) })

        // Loaded once per view model: a recreated fragment keeps the values being edited.
        if (viewModel?.wasRequest == false) loadMeOnMap(activity)
    }

    //region load

    private fun loadMeOnMap(context: Context) {
        val id = meOnMapID ?: return
        viewModel?.wasRequest = true
        setProgress(true)
        val repository = MeOnMapRepository(context)
        disposables.add(
            repository.meOnMapById(id) { error -> view?.post { onError(error) } }
                .compose(RxHelper().observableTransformer<MeOnMapM>())
                .subscribe({ item ->
                    setProgress(false)
                    viewModel?.let { fill(it, item) }
                    viewModelOld?.let { fill(it, item) }
                    viewModel?.observable?.postValue(viewModel)
                }, { error -> onError(error) })
        )
    }

    /**
     * Copies the stored me-on-map into a view model in the shape the step fragments read: the
     * service chosen by the subtype, the contacts and position as strings, the screens as image
     * paths.
     */
    private fun fill(vm: MeOnMapViewModel, item: MeOnMapM) {
        val service = Reseller.services().firstOrNull { it.type == item.subtype }
        vm.id = item.id
        vm.type = service?.type ?: item.subtype
        vm.name = service?.name
        vm.selected = service?.selected
        // The id of an existing me-on-map cannot be changed.
        vm.enableUniqueId = false
        vm.itemUniqueId = item.id
        vm.itemDescription = item.description
        vm.itemPrice = item.priceRange
        vm.itemPricePerMinute = item.account?.price
        vm.videoUrl = item.videoUrl
        vm.videoIsEmpty.postValue(item.videoUrl.isNullOrEmpty())
        vm.coverImageUrl = item.coverImageUrl
        vm.coverImageIsEmpty = item.coverImageUrl.isNullOrEmpty()
        vm.phone = item.phone
        vm.email = item.email
        vm.website = item.webLink
        vm.facebook = item.facebookLink
        vm.latitude = item.lat.toString()
        vm.longitude = item.lon.toString()
        vm.imgPath1 = item.screens.getOrNull(0)
        vm.imgPath2 = item.screens.getOrNull(1)
        vm.imgPath3 = item.screens.getOrNull(2)
        vm.imgPath4 = item.screens.getOrNull(3)
        vm.imgPath5 = item.screens.getOrNull(4)
        vm.xSites = item.xsites
    }

    //endregion

    //region save

    /**
     * Save shows only while a step is open, and is enabled when that step differs from the last
     * loaded or saved values (step four: when its list reports a change).
     */
    private fun updateSaveButton(vm: MeOnMapViewModel) {
        val button = view?.findViewById<MaterialButton>(R.id.next_button) ?: return
        val old = viewModelOld
        val changed = when (vm.editState) {
            MeOnMapCreateState.ELTAVEX_ONE -> !vm.type.isNullOrEmpty() &&
                    (!vm.stepOneEquals(old) || vm.deleteVideoNeeded() || vm.deleteCoverImageNeeded())
            MeOnMapCreateState.ELTAVEX_TWO -> vm.isNextStepTwo && !vm.stepTwoEquals(old)
            MeOnMapCreateState.ELTAVEX_THREE -> !vm.stepThreeEquals(old)
            MeOnMapCreateState.ELTAVEX_FOUR -> vm.isSaveEnable
            MeOnMapCreateState.ELTAVEX_NONE -> false
        }
        button.visibility = if (vm.editState == MeOnMapCreateState.ELTAVEX_NONE) View.GONE else View.VISIBLE
        button.isEnabled = changed
    }

    private fun didClickSave() {
        val vm = viewModel ?: return
        hideKeyboard()
        setProgress(true)
        view?.findViewById<MaterialButton>(R.id.next_button)?.isEnabled = false
        when (vm.editState) {
            MeOnMapCreateState.ELTAVEX_ONE -> saveStepOne()
            MeOnMapCreateState.ELTAVEX_TWO -> saveStepTwo(vm)
            MeOnMapCreateState.ELTAVEX_THREE -> saveStepThree()
            MeOnMapCreateState.ELTAVEX_FOUR -> saveXSites()
            MeOnMapCreateState.ELTAVEX_NONE -> setProgress(false)
        }
    }

    private fun saveStepOne() {
        // The cover is encoded inside fromCallable, so files are read off the main thread.
        disposables.add(
            Single.fromCallable { EncodeCoverImageRef(EncodeCoverImage(this)).invoke() }
                .flatMap { cover -> SaveStepOneRef(SaveStepOne(this)).invoke(cover) }
                .compose(RxHelper().singleTransformer<Void>())
                .subscribe({ onSavedStepOne() }, { error -> onStepError(error, ::onSavedStepOne) })
        )
    }

    private fun onSavedStepOne() {
        val vm = viewModel ?: return
        viewModelOld?.let { old ->
            old.itemDescription = vm.itemDescription
            old.localVideoPath = vm.localVideoPath
            old.localVideoUri = vm.localVideoUri
            old.localCoverImagePath = vm.localCoverImagePath
        }
        if (vm.needToUploadVideo()) {
            // The step counts as saved when the video upload ends, as in MeOnMapCreateMain.
            val info = UploadVideoInfo(meOnMapID, vm.localVideoUri, vm.localVideoPath)
            uploadVideoUtils = UploadVideoUtils(context, info, this)
            lifecycle.addObserver(uploadVideoUtils!!)
            uploadVideoUtils?.upload()
        } else {
            onSaved(1)
        }
    }

    private fun saveStepTwo(vm: MeOnMapViewModel) {
        val body = JsonObject()
        addPropertyIfNotEmpty(body, "xpointid", meOnMapID)
        addPropertyIfNotEmpty(body, "phone", vm.phone)
        addPropertyIfNotEmpty(body, "email", vm.email)
        addPropertyIfNotEmpty(body, "website", vm.website)
        addPropertyIfNotEmpty(body, "facebook", vm.facebook)
        addPropertyIfNotEmpty(body, "lat", vm.latitude)
        addPropertyIfNotEmpty(body, "lon", vm.longitude)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())
        val saved = {
            viewModelOld?.let { old ->
                old.phone = vm.phone
                old.email = vm.email
                old.website = vm.website
                old.facebook = vm.facebook
                old.latitude = vm.latitude
                old.longitude = vm.longitude
            }
            onSaved(2)
        }
        disposables.add(
            Repository.meOnMapApi()
                .meOnMapSaveStepTwo("appnettoken $accessToken", requestBody)
                .compose(RxHelper().singleTransformer<Void>())
                .subscribe({ saved() }, { error -> onStepError(error, saved) })
        )
    }

    private fun saveStepThree() {
        // SaveStepThree records the sent paths in viewModelOld once the save succeeds.
        disposables.add(
            Single.fromCallable { EncodeImagesRef(EncodeImages(this)).invoke() }
                .flatMap { images ->
                    MeOnMapEditMainSaveStepThreeForwarder(
                        MeOnMapEditMainSaveStepThree(SaveStepThree(this))).invoke(images)
                }
                .compose(RxHelper().singleTransformer<Void>())
                .subscribe({ onSaved(3) }, { error -> onStepError(error) { onSaved(3) } })
        )
    }

    private fun saveXSites() {
        // The open step four hands its rows to the view model first.
        childFragmentManager.fragments.filterIsInstance<MeOnMapStepFourFragment>()
            .forEach { it.bindData() }
        val urls = JsonArray()
        viewModel?.xSites?.urls?.filter { it.isNotEmpty() }?.forEach { urls.add(it) }
        // The urls are sent nested as a string: {"appid": id, "json": "{\"urls\":[...]}"}.
        val urlsJson = JsonObject()
        urlsJson.add("urls", urls)
        val body = JsonObject()
        body.addProperty("appid", meOnMapID)
        body.addProperty("json", urlsJson.toString())
        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())
        disposables.add(
            Repository.MyArea.getInstance()
                .editBusinessStepSix("appnettoken $accessToken", requestBody)
                .compose(RxHelper().singleTransformer<ResponseBody>())
                .subscribe({
                    viewModel?.isSaveEnable = false
                    onSaved(4)
                }, { error -> SubscribeStepXSiteErrorRef(SaveXSitesErrorHandler(this)).invoke(error) })
        )
    }

    /**
     * Tells which step was saved and goes back to the card menu.
     */
    private fun onSaved(step: Int) {
        setProgress(false)
        showMessage(getString(R.string.changes_successfully_saved, step.toString()))
        backToContent()
    }

    /**
     * An empty 200 reaches a step's Single<Void> as NoSuchElementException: the step was saved.
     */
    private fun onStepError(error: Throwable, saved: () -> Unit) {
        if (error is NoSuchElementException) saved() else onError(error)
    }

    internal fun onError(error: Throwable) {
        if (activity == null) return
        setProgress(false)
        viewModel?.let { updateSaveButton(it) }
        // A missing host is shown as no network, HTTP 503 as a server update, the rest as the
        // request's own message.
        when {
            error is UnknownHostException -> showMessage(R.string.no_network_connection)
            error is HttpException && error.code() == 503 -> showMessage(R.string.error_server_update)
            else -> showMessage(error)
        }
    }

    //endregion

    //region upload video

    override fun onNextUploadVideo(any: Any) {
    }

    override fun onCompleteUploadVideo() {
        clearUploadVideo()
        viewModel?.clearVideo()
        onSaved(1)
    }

    override fun onFailUploadVideo(error: Throwable) {
        clearUploadVideo()
        onError(error)
    }

    private fun clearUploadVideo() {
        uploadVideoUtils?.also { lifecycle.removeObserver(it) }
        uploadVideoUtils = null
    }

    //endregion

    //region back

    /**
     * The activity calls this first on back: the keyboard is closed before navigating.
     */
    override fun didBackPressFromActivity() {
        hideKeyboard()
    }

    /**
     * An open step goes back to the card menu; on the card menu the activity closes.
     */
    override fun onActivityBackPress(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            backToContent()
        } else {
            activity?.finish()
        }
        return true
    }

    private fun backToContent() {
        if (childFragmentManager.backStackEntryCount > 0) childFragmentManager.popBackStack()
        viewModel?.editState = MeOnMapCreateState.ELTAVEX_NONE
    }

    //endregion

    private fun setProgress(visible: Boolean) {
        view?.findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun hideKeyboard() {
        view?.let { v ->
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
