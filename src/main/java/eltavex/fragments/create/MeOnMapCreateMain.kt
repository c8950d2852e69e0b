/*
 * Runs a three-step creation wizard inside a child fragment container and drives it from the state
 * field `meOnMapCreateState`, whose setter also relabels the next button. On the first step, next
 * asks the server whether the entered ID is free. The second step moves straight to the third. On
 * the third, the ID is checked again, the cover and screen images are read as base64 off the
 * calling thread, and a three-part JSON body is posted with the stored access token, gated by
 * `PermissionManager`. After creation, either a video upload runs or the activity finishes.
 * Location updates are started or stopped just before finishing. The activity-scoped view model is
 * only assigned in `onActivityCreated`, and `didClickNext` dereferences it with `!!`.
 */
package eltavex.fragments.create

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import core.data.Reseller

import extensions.getRealPath

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.net.UnknownHostException
import java.util.UUID

import eltavex.fragments.MeOnMapBaseFragment
import eltavex.models.MeOnMapM
import eltavex.repository.MeOnMapLocationManager
import eltavex.view_models.MeOnMapViewModel

import media.utils.MediaUtils

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.HttpException

import subscriptions.PermissionManager
import subscriptions.UserPermission
import subscriptions.activity.PlansActivity

import utils.Dialogs
import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RxHelper

import zenrolor.UploadVideoInfo
import zenrolor.UploadVideoUtils
import zenrolor.interfaces.UploadVideoListener

/**
 * Implements `UploadVideoListener` so that the `UploadVideoUtils` created after a successful
 * create reports its completion or failure back here.
 */
class MeOnMapCreateMain: MeOnMapBaseFragment() , UploadVideoListener{

    companion object{
        fun newInstance() = MeOnMapCreateMain()
    }

    /**
     * Holds an uploader only while a video upload runs. It is registered as a lifecycle observer
     * and released in `clearUploadVideo`.
     */
    private var uploadVideoUtils: UploadVideoUtils? = null
    /**
     * Obtained from the activity's `ViewModelProviders` store in `onActivityCreated`, so it is
     * null before that callback and shared with anything else using the same activity scope.
     */
    internal var viewModel: MeOnMapViewModel? = null
    /**
     * Every Rx subscription made here is added to this container. `onDestroy` disposes it, so
     * results arriving after that are dropped.
     */
    val disposables = CompositeDisposable()

    /**
     * The setter touches the view only when the value actually changes. ONE and TWO label the
     * button "next"; any other state labels it "create". Because it calls `requireView()`,
     * assigning a new value while no view exists throws.
     */
    private var meOnMapCreateState = MeOnMapCreateState.ELTAVEX_ONE
        set(value) {
            if (field != value){
                field = value
                when(field){
                    MeOnMapCreateState.ELTAVEX_TWO,
                    MeOnMapCreateState.ELTAVEX_ONE -> {
                        requireView().findViewById<MaterialButton>(R.id.next_button)?.setText(R.string.next)
                    }
                    else -> {
                        requireView().findViewById<MaterialButton>(R.id.next_button)?.setText(R.string.create)
                    }
                }

            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_eltavex_create_main, container, false)
        // The toolbar belongs to the host activity. Its navigation arrow walks the wizard back
        // through `didPressBack` instead of closing the screen directly.
        activity?.findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar)?.setNavigationOnClickListener(navigationOnClickListener)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // first step is only added once, the back stack keeps it afterwards
        if (childFragmentManager.backStackEntryCount == 0){
            childFragmentManager
                .beginTransaction()
                .add(R.id.container, MeOnMapStepOneFragment.newInstance())
                .addToBackStack(null)
                .commit()
        }
        // All forward navigation goes through this single button; what it does depends on the
        // current state.
        requireView().findViewById<MaterialButton>(R.id.next_button)?.setOnClickListener {
            didClickNext()
        }
    }

    //region keyboard

    private fun addKeyBoardObserver(layoutView: View){
        // Adds the screen height and the top cutout height, then subtracts the bottom of the
        // visible frame; a positive result means something covers the bottom. Example: height
        // 2000, cutout 80, visible bottom 1300 gives 780, so the button is hidden. With a visible
        // bottom of 2080 the result is 0 and the button shows.
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                activity?.let { activity ->
                    val rect = Rect()
                    layoutView.getWindowVisibleDisplayFrame(rect)
                    val point = Point()
                    activity.windowManager.defaultDisplay.getSize(point)
                    if (point.y + getTopCutoutHeight() - rect.bottom > 0){
                        view?.findViewById<MaterialButton>(R.id.next_button)?.visibility = View.GONE
                    }else{
                        view?.findViewById<MaterialButton>(R.id.next_button)?.visibility = View.VISIBLE
                    }
                }
            }

        }
        layoutView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Both references are kept so that `onDestroyView` can unregister exactly this listener
        // from the same view tree.
        keyboardLayoutView = layoutView
        keyboardListener = listener
    }

    private var keyboardLayoutView: View? = null
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Sums the heights of cutout rectangles whose top is 0, which are the ones at the top edge. It
     * returns 0 below API 28 or when the display has no cutout. Two top rectangles of 60 and 40
     * give 100.
     */
    private fun getTopCutoutHeight(): Int {
        var result = 0
        activity?.window?.decorView?.let { decorView ->
            if (Build.VERSION.SDK_INT >= 23){
                val insets = decorView.rootWindowInsets
                if (Build.VERSION.SDK_INT >= 28){
                    insets.displayCutout?.let { cutout ->
                        for (rect in cutout.boundingRects){
                            if (rect.top == 0){
                                result += rect.height()
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Uses the window token of this fragment's root view. Nothing happens once the view is gone.
     */
    private fun hideKeyboard() {
        view?.let { v ->
            val imm: InputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    //endregion

    //region action

    private val navigationOnClickListener = View.OnClickListener {
        didPressBack()
    }

    /**
     * When the child back stack has more than one entry, it pops one and steps the state back:
     * THREE becomes TWO, TWO becomes ONE, and anything else becomes ONE. With a single entry left,
     * which is step one, the whole wizard fragment is popped.
     */
    private fun didPressBack(){
        if (activity != null){
            hideKeyboard()
            if (childFragmentManager.backStackEntryCount > 1){
                childFragmentManager.popBackStack()
                meOnMapCreateState = when(meOnMapCreateState){
                    MeOnMapCreateState.ELTAVEX_TWO -> MeOnMapCreateState.ELTAVEX_ONE
                    MeOnMapCreateState.ELTAVEX_THREE -> MeOnMapCreateState.ELTAVEX_TWO
                    else -> MeOnMapCreateState.ELTAVEX_ONE
                }
            }else{
                popCurrentFragment()
            }
        }else{
            activity?.finish()
        }
    }

    /**
     * ONE validates the ID on the server before advancing. TWO advances with no server call. Any
     * other state, which is THREE, starts creation. In ONE, both `viewModel` and `itemUniqueId`
     * must be non-null or the `!!` throws; the observer in `onActivityCreated` keeps the button
     * disabled while the ID is empty.
     */
    private fun didClickNext(){
        activity?.also {
            when(meOnMapCreateState){
                MeOnMapCreateState.ELTAVEX_ONE -> {
                    checkUniqueId(viewModel!!.itemUniqueId!!)
                }
                MeOnMapCreateState.ELTAVEX_TWO -> {
                    meOnMapCreateState = MeOnMapCreateState.ELTAVEX_THREE
                    childFragmentManager
                        .beginTransaction()
                        .replace(R.id.container, MeOnMapStepThreeFragment.newInstance())
                        .addToBackStack(null)
                        .commit()
                }
                else -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.VISIBLE
                    needToCreateBusiness()
                }
            }
        }
    }

    //endregion

    //region check id

    private fun checkUniqueId(uniqueId: String){
        // The progress bar stays visible until one of the result handlers hides it.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.VISIBLE
        val json = JsonObject()
        json.addProperty("app_id", uniqueId)
        // Posts the JSON `{"app_id": uniqueId}`. The server's answer arrives as a plain string
        // that `onSuccessCheckIdStepOne` parses.
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        Repository.MyArea
            .getInstance()
            .checkUniqueIdAvailable(body)
            .compose(RxHelper().singleTransformer())
            .subscribe({ available -> onSuccessCheckIdStepOne(available) },
                // The server refuses a taken ID with an HTTP error, which reads as "false" here.
                { error -> if (error is HttpException) onSuccessCheckIdStepOne("false") else onFailCheckId(error) })?.also { disposables.add(it) }
    }

    private fun onSuccessCheckIdStepOne(available: String){
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.INVISIBLE
        // `toBoolean` treats only "true" (in any letter case) as available. Every other string,
        // including the "false" substituted for HTTP errors, shows the alert and keeps the user on
        // step one.
        if (!available.toBoolean()){
            context?.also {
                MessageUtils.showAlert(it, message = "This ID is already taken, please enter other ID.")
            }
        }else{
            childFragmentManager
                .beginTransaction()
                .replace(R.id.container, MeOnMapStepTwoFragment.newInstance())
                .addToBackStack(null)
                .commit()
            // The state is set after the transaction, so the setter relabels the button while step
            // two is being shown.
            meOnMapCreateState = MeOnMapCreateState.ELTAVEX_TWO
        }
    }

    private fun needToCreateBusiness(){
        // With no user-entered ID, a random UUID is tried. The ID is checked again right before
        // creation, even for an ID already checked in step one.
        val uuid = viewModel?.itemUniqueId ?: UUID.randomUUID().toString()

        val json = JsonObject()
        json.addProperty("app_id", uuid)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        Repository.MyArea
            .getInstance()
            .checkUniqueIdAvailable(body)
            .compose(RxHelper().singleTransformer())
            .subscribe({ available -> onSuccessCheckId(available, uuid) },
                { error -> if (error is HttpException) onError(error) else onFailCheckId(error) })?.also { disposables.add(it) }
    }

    /**
     * If the ID is taken and was generated (`itemUniqueId` is null), it calls
     * `needToCreateBusiness` again with a fresh UUID and repeats until the server accepts one. A
     * taken user ID shows an alert instead. An available ID still needs a stored access token to
     * continue.
     */
    private fun onSuccessCheckId(available: String, meOnMapId: String){
        if (!available.toBoolean()){
            if (viewModel?.itemUniqueId == null){
                needToCreateBusiness()
            }else{
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.INVISIBLE
                context?.also {
                    MessageUtils.showAlert(it, message = "This ID is already taken, please enter other ID.")
                }
            }
        }else{
            val accessToken = Preference
                .getAccessToken(requireContext())
            if (accessToken != null){

                // This lambda runs inside `Single.fromCallable`, so file reads and base64 encoding
                // run wherever `RxHelper`'s transformer schedules the chain. Cover priority: the
                // stored `coverBase64`, unless it is empty or "disable"; then the video file when
                // the view model asks for a frame cover; then a local cover path; otherwise an
                // empty string.
                val map  = {
                    var base64Cover: String? = ""
                    if (viewModel?.coverBase64.isNullOrEmpty() || viewModel?.coverBase64 == "disable"){
                        if (viewModel?.needToUploadVideoFrameAsCoverImage() == true){
                            context?.also {
                                val path: String?
                                val localVideoUri = viewModel?.localVideoUri
                                if (localVideoUri != null){
                                    // A content URI is resolved to a file path first. If it cannot
                                    // be resolved, the empty path fails the `exists` check below
                                    // and yields an empty cover.
                                    path = localVideoUri.getRealPath(it) ?: ""
                                }else{
                                    path = viewModel?.localVideoPath
                                }
                                val file = path?.let { fileToUpload -> File(fileToUpload) }
                                // generate cover from video to upload
                                base64Cover = if (file?.exists() == true){
                                    MediaUtils.getBase64FromPath(file.absolutePath);
                                }else{
                                    ""
                                }
                            }
                        }else if(!viewModel?.localCoverImagePath.isNullOrEmpty()){
                            // send local cover
                            val localCoverImagePath = viewModel?.localCoverImagePath ?: ""
                            base64Cover = if (!File(localCoverImagePath).exists()){
                                ""
                            }else{
                                MediaUtils.getBase64FromPath(localCoverImagePath)
                            }
                        }else{
                            // not need to set
                        }
                    }else{
                        // send enCoded image
                        base64Cover = viewModel?.coverBase64
                    }

                    base64Cover = base64Cover ?: ""

                    val arrImages = JsonArray()
                    val arrImagePaths: MutableList<String> = mutableListOf()
                    viewModel?.imgPath1?.let{ arrImagePaths.add(it) }
                    viewModel?.imgPath2?.let{ arrImagePaths.add(it) }
                    viewModel?.imgPath3?.let{ arrImagePaths.add(it) }
                    viewModel?.imgPath4?.let{ arrImagePaths.add(it) }
                    viewModel?.imgPath5?.let{ arrImagePaths.add(it) }

                    for (path in arrImagePaths) {
                        // Each non-null `imgPath1`…`imgPath5` is encoded in order. A missing file
                        // or a null encoding adds "" instead, so positions are kept. Example:
                        // paths 1 and 3 set, file 3 missing, gives `["<base64 of 1>", ""]`.
                        if (!File(path).exists()){
                            arrImages.add("")
                        }else{
                            val base64 = MediaUtils.getBase64FromPath(path)

                            if (base64 != null){
                                arrImages.add(base64)
                            }else{
                                arrImages.add("")
                            }
                        }
                    }

                    Pair(base64Cover, arrImages)
                }

                // Receives the pair `(cover, images)` from `map` and returns the create request's
                // `Single`, which `flatMap` subscribes to. An exception thrown here ends the chain
                // in `onError`. If `viewModel` is null, `step1VM` and `step2VM` are sent empty.
                val apiCallback = { base64 : Pair<String?, JsonArray> ->

                    val finalJson = JsonObject()
                    val step1VM = JsonObject()
                    val step2VM = JsonObject()
                    val step3VM = JsonObject()

                    viewModel?.also {vm ->
                        if (!addRequiredProperty(step1VM, "xpointid", meOnMapId)) {
                            // Because this is not an `HttpException`, `onError` shows the generic
                            // error message for it.
                            throw Exception("appid is required, appid: $meOnMapId")
                        }
                        if (!addRequiredProperty(step1VM, "servicecategory", vm.type)) {
                            throw Exception("type is required, servicecategory: ${vm.type}")
                        }
                        //region Step One
                        addPropertyIfNotEmpty(step1VM, "pricerange", vm.itemPrice)
                        step1VM.addProperty("meonmap_callchat_priceperminute", vm.itemPricePerMinute) // always add
                        addPropertyIfNotEmpty(step1VM, "cover_910x512_BASE64", base64.first)
                        addPropertyIfNotEmpty(step1VM, "customservicecategory", vm.itemCustomCategory)
                        addPropertyIfNotEmpty(step1VM, "description", vm.itemDescription)


                        //endregion

                        //region Step two
                        addPropertyIfNotEmpty(step2VM, "phone", vm.phone)
                        addPropertyIfNotEmpty(step2VM, "email", vm.email)
                        addPropertyIfNotEmpty(step2VM, "website", vm.website)
                        addPropertyIfNotEmpty(step2VM, "facebook", vm.facebook)

                        // Coordinates go in `step2VM` next to the contact fields, using the keys
                        // "lat" and "lon".
                        addPropertyIfNotEmpty(step2VM, "lat", vm.latitude)
                        addPropertyIfNotEmpty(step2VM, "lon", vm.longitude)

                        //endregion

                        //region Step three
                    }

                    step3VM.add("screen_base64", base64.second)
                    //endregion

                    finalJson.add("step1VM", step1VM)
                    finalJson.add("step2VM", step2VM)
                    finalJson.add("step3VM", step3VM)

                    val body = RequestBody.create(MediaType.parse("application/json"), finalJson.toString())


                    Repository.meOnMapApi().createMeOnMAop("appnettoken $accessToken", body)
                }

                // The first block runs the encode-then-create chain. The second hides the progress
                // bar and offers a plan dialog, passing the evaluation result on to
                // `PlansActivity`.
                PermissionManager.evaluate(UserPermission.MEONMAP_CREATE, {
                    Single.fromCallable(map)
                        .flatMap(apiCallback)
                        .compose(RxHelper().singleTransformer())
                        .subscribe({item -> onSuccessCreateMeOnMap(item) },
                            {error -> onError(error) })?.also { disposables.add(it) }
                }, {evaluation ->
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.INVISIBLE

                    Dialogs.showActivatePlanDialog(activity) {
                        PlansActivity.start(it, evaluation)
                    }
                })


            }else{
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.INVISIBLE
                context?.also {
                    MessageUtils.showAlert(it, message = "Please sign in again to continue.")
                }
            }
        }
    }

    /**
     * Only logs the error and hides the progress bar; the user sees no message.
     */
    private fun onFailCheckId(error: Throwable){
        error.printStackTrace()
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.INVISIBLE
    }

    //endregion

    //region Upload video

    override fun onNextUploadVideo(any: Any) {

    }

    /**
     * Completion and failure end the same way: the uploader is released and the activity finishes,
     * so an upload failure is not shown to the user.
     */
    override fun onCompleteUploadVideo() {
        clearUploadVideo()
        closeActivity()
    }

    override fun onFailUploadVideo(error: Throwable) {
        clearUploadVideo()
        closeActivity()
    }

    private fun clearUploadVideo(){
        uploadVideoUtils?.also {
            // The observer is removed before the reference is cleared, so the lifecycle no longer
            // calls into the old uploader.
            lifecycle.removeObserver(it)
        }
        uploadVideoUtils = null
    }

    //endregion

    //region finish

    internal fun onSuccessCreateMeOnMap(item: MeOnMapM){
        // needToUploadVideo
        if (viewModel?.needToUploadVideo() == true){
            // The progress bar is left visible during the upload. It disappears when the upload
            // callbacks finish the activity.
            val info = UploadVideoInfo(viewModel?.itemUniqueId, viewModel?.localVideoUri, viewModel?.localVideoPath)
            uploadVideoUtils = UploadVideoUtils(context, info, this)
            // Registering the uploader as a lifecycle observer lets it follow this fragment's
            // lifecycle while the upload is in progress.
            lifecycle.addObserver(uploadVideoUtils!!)
            uploadVideoUtils?.upload()
        }else{
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.INVISIBLE
            closeActivity()
        }
    }

    internal fun onError(error: Throwable){
        activity?.also {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBarCreate)?.visibility = View.INVISIBLE

            // No known host shows the no-network message. HTTP 503 shows the server-update
            // message. Any other HTTP code, for example 500, and every other error show the
            // generic error message.
            if (error is UnknownHostException) {
                showMessage(R.string.no_network_connection)
            } else if (error is HttpException) {
                val code = error.code()
                if (code == 503) {
                    showMessage(R.string.error_server_update)
                } else {
                    showMessage(R.string.consulting_balance_error)
                }
            } else {
                showMessage(R.string.consulting_balance_error)
            }
        }
    }

    private fun closeActivity(){
        activity?.also {
            val activityContext = it as Context
            // Location updates are started only when fine-location permission is granted and
            // location is switched on; otherwise they are stopped. This happens before the
            // activity finishes.
            val hasAccessLocation = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val locationMgs = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isLocationEnabled = LocationManagerCompat.isLocationEnabled(locationMgs)
            if (hasAccessLocation && isLocationEnabled){
                MeOnMapLocationManager.startLocationUpdate(activityContext)
            }else{
                MeOnMapLocationManager.stopLocationUpdate(activityContext)
            }

            it.finish()
        }
    }

    //endregion

    //region lifeStyle

    override fun onDestroyView() {
        // The listener is attached to a view owned by the activity, which can outlive this
        // fragment's view, so it must be removed here to stop it from reaching the destroyed
        // button.
        keyboardListener?.let { keyboardLayoutView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        keyboardListener = null
        keyboardLayoutView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending ID check, encoding or create request, so their callbacks
        // no longer reach views that are gone.
        disposables.dispose()
    }

    //endregion

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // `meOnMapCreateState` starts at ONE, and the next-button rules below depend on it.
        super.onActivityCreated(savedInstanceState)
        activity?.also {it ->
            viewModel = ViewModelProviders.of(it)[MeOnMapViewModel::class.java]

            // bind data to viewModel if needed
            if (viewModel?.isServiceNull() == true){
                val services = Reseller.services()
                // On the first bind the service whose type is "none" is preferred, falling back to
                // the first listed service. If the list is empty, nulls are bound.
                val defaultType = services.firstOrNull { item -> item.type == "none" } ?: services.firstOrNull()
                viewModel?.bind(defaultType?.type, defaultType?.name, defaultType?.selected)
                viewModel?.bind(Preference.getUsername(it))
            }

            // The lambda parameter shadows the `viewModel` field. In ONE, the button is enabled
            // only when ID, type and name are all non-empty. In TWO, it follows `isNextStepTwo`.
            // In THREE, the button keeps its last enabled state.
            viewModel?.observable?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {viewModel ->
                when (meOnMapCreateState){
                    MeOnMapCreateState.ELTAVEX_ONE -> {
                        val isEnable = viewModel.let {vm ->
                            !vm.itemUniqueId.isNullOrEmpty() && !vm.type.isNullOrEmpty() && !vm.name.isNullOrEmpty()
                        }
                        requireView().findViewById<MaterialButton>(R.id.next_button)?.also {
                            it.isEnabled = isEnable
                        }
                    }

                    MeOnMapCreateState.ELTAVEX_TWO -> {
                        requireView().findViewById<MaterialButton>(R.id.next_button)?.also {
                            it.isEnabled = viewModel.isNextStepTwo
                        }
                    }
                    else -> Unit
                }
            }
            )
        }

        // The keyboard observer is attached to the activity's root layout rather than this
        // fragment's view, so it sees the whole window's layout changes.
        val layoutView: ConstraintLayout = requireActivity().findViewById(R.id.rootConstraint)
        addKeyBoardObserver(layoutView)
    }

}
