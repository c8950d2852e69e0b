/*
 * Runs a multi-step, ViewPager-based form for creating, copying or editing an X point and returns
 * the outcome to the caller as an activity result. onCreate reads intent extras into the shared
 * CreateEditXPointVM view model and copies any passed XPointDetails into it. It also starts a
 * country load and, for plain creation, a per-user limit check. Step fragments talk back through
 * IXPointFragments: checkShouldSaveChanges compares a step's view-model fields with the stored
 * details, updateStep writes them back into that same details object, and goToNextPage advances or
 * finishes. Pages are looked up by the "android:switcher:<pagerId>:<position>" tag, and leaving or
 * going back is held up while step pages report that they are still loading.
 */
package zenrolor.activities

import activities.ActivityBase
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.mapbox.mapboxsdk.geometry.LatLng
import components.CustomViewPager
import components.FloatingAction
import entities.data.applications.XSite
import entities.data.map.CustomProperty
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_create_business.*
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import subscriptions.PermissionManager
import subscriptions.UserPermission
import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils
import zenrolor.adapters.CreateXPointAdapter
import zenrolor.enums.BusinessRelation
import zenrolor.enums.StepType
import zenrolor.enums.VideoUploadStatus
import zenrolor.fragments.StepBaseFragment
import zenrolor.fragments.create_xpoint.XPointStepFragment
import zenrolor.interfaces.IOnBackClicked
import zenrolor.interfaces.IXPointFragments
import zenrolor.models.Country
import zenrolor.models.XPointAddress
import zenrolor.models.XPointDetails
import zenrolor.models.XPointMeta
import zenrolor.view_models.CreateEditXPointVM

/**
 * Subclasses supply the page adapter, the category string resource and the page count. The same
 * instance serves both as the step fragments' host interface and as the click listener for the
 * next button.
 */
abstract class CreateXPointActivityBase : ActivityBase(),
    IXPointFragments, View.OnClickListener {
    /**
     * Intent extra keys. keyXPointDetails is used in both directions: it carries the incoming
     * point and the point returned with RESULT_OK.
     */
    companion object {
        const val keyXPointDetails = "key_x_point_details"
        const val keyCoordinates = "key_coordinates"
        const val keyBusinessCategory = "key_business_category_type"
        const val keyBusinessRelation = "key_business_relation_type"
        const val keyIsFromClaim = "key_is_from_claim"
        const val keyAddressInfo = "key_address_info"
    }
    internal val className = CreateXPointActivityBase::class.java
    //region Variables
    private enum class Loading{
        CURRENT,
        ALL
    }
    /**
     * Stays null until something assigns it. While it is null, getCountryList returns null and
     * getCountryCodeByName returns an empty string.
     */
    internal var countryList : List<Country>? = null
    private val handler = Handler()
    /**
     * Set when the user picks the neutral ("save and leave") dialog button. onLoadingStepFinished
     * then schedules leave once no step is loading any more.
     */
    private var needToLeaveForm = false
    /**
     * Kept as a field so the same instance can be removed before it is posted again and removed in
     * onDestroy.
     */
    private val runnableLeave = Runnable {
        leave()
    }
    private val runnableKeyboard = Runnable {
        hideKeyBoard()
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // The keyboard is hidden 200 ms after the page settles, and the toolbar title follows the
        // new page. The button reads "save" when editing. When creating, it reads "next" on a page
        // whose isLastPage is false and "create" on the last one. If no step fragment is found
        // under the page's tag yet, the button text is left unchanged.
        override fun onPageSelected(position: Int) {
            handler.postDelayed(runnableKeyboard, 200)
            title = getTitleForCurrentStep()
            val stringSave = if (viewModel.isEditing) {
                getString(R.string.save)
            } else {
                getString(R.string.next)
            }
            // The tag matches the naming scheme the pager uses for its fragments, which is also
            // how onClick, save and getCurrentFragment find the current page.
            val createEditXPointFragment = supportFragmentManager.findFragmentByTag("android:switcher:"+view_pager.id+":"+view_pager.currentItem) as? XPointStepFragment
            createEditXPointFragment?.let {
                findViewById<MaterialButton>(R.id.next_button).text = if (viewModel.isEditing || !it.isLastPage) stringSave  else getString(R.string.create)
            }
        }
    }
    protected lateinit var sectionsPagerAdapter: CreateXPointAdapter
    internal lateinit var viewModel: CreateEditXPointVM
    /**
     * The point being edited or copied, or null when creating. updateStep mutates it in place, and
     * leave returns it. Most comparison and update methods do nothing, or return false, while it
     * is null.
     */
    private var xPointDetails: XPointDetails? = null
    private var disposables = CompositeDisposable()
    /**
     * The two-letter code comes from the edited point's address parts. The three-letter code comes
     * from the address info extra when creating. Both stay empty when unknown.
     */
    internal var countryCodeTwoLetter: String = ""
    internal var countryCodeThreeLetter: String = ""
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_business)

        // Everything below writes into this view model, which the step fragments share.
        viewModel = ViewModelProviders.of(this)[CreateEditXPointVM::class.java]
        if (intent != null) {
            viewModel.isEditing = intent.getBooleanExtra("isEditing", false)
            viewModel.copy = intent.getBooleanExtra("copy", false)

            val brDefault = BusinessRelation.BUSINESS_RELATION_NONE
            // The relation travels as an enum ordinal. The default of -1 selects
            // BUSINESS_RELATION_NONE; for example, a value of 1 selects
            // BusinessRelation.values()[1].
            val brType = intent.getIntExtra(keyBusinessRelation, -1)
            viewModel.businessRelation = if (brType>=0) BusinessRelation.values()[brType] else brDefault
            FloatingAction.getExternalVideo(intent.extras)?.let {
                viewModel.localVideoUri = it
            }
            // Must be set before fillViewModel, which copies from it only in edit or copy mode.
            xPointDetails = intent.getParcelableExtra<Parcelable>(keyXPointDetails) as? XPointDetails
            if (intent.getBooleanExtra(keyIsFromClaim, false)) {
                showClaimAlert()
            }
        }
        // Order matters here. fillViewModel needs isEditing, copy, businessRelation and
        // xPointDetails from above. initToolBar runs before initViewPager, so its title falls back
        // to the step-one string because no page fragment exists yet.
        fillViewModel()
        loadCountries()
        initToolBar()
        initViewPager()
        findViewById<MaterialButton>(R.id.next_button).setOnClickListener(this)

        //tabs are shown only when editing or copying
        if (viewModel.isEditing || viewModel.copy) {
            // Edit and copy mode let the user swipe freely between steps; creation mode keeps
            // swiping off, as set in initViewPager.
            findViewById<MaterialButton>(R.id.next_button).text = getString(R.string.save)
            findViewById<CustomViewPager>(R.id.view_pager).swipeEnabled = true
        } else {
            tab_layout.visibility = View.GONE
        }
    }
    override fun onDestroy() {
        // Clearing the disposables and the pending keyboard and leave callbacks keeps them from
        // running after the activity is gone.
        disposables.dispose()
        handler.removeCallbacks(runnableKeyboard)
        handler.removeCallbacks(runnableLeave)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_create_edit_xpoint_form, menu)
        // The menu item does the same thing in both modes, leaveForm; only its label changes.
        menu?.findItem(R.id.btn_done)?.title =
            if (viewModel.isEditing) getString(R.string.done) else getString(R.string.cancel)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Takes the same exit path as pressing back on the first page.
            R.id.btn_done -> {
                leaveForm()
                return true
            }
            else -> { return super.onOptionsItemSelected(item) }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.next_button -> {
                // A page still loading blocks the step. Otherwise the current StepBaseFragment
                // decides what "next" means for itself, such as validating, saving or advancing.
                if (isLoadingStep(Loading.CURRENT)) {
                    showMessage(R.string.wait_page_loading)
                } else {
                    (supportFragmentManager.findFragmentByTag(
                        "android:switcher:${view_pager.id}:${view_pager.currentItem}"
                    ) as? StepBaseFragment)?.onNextButtonClicked()
                }
            }
        }
    }

    override fun getXPointCategoryRes(): Int = xPointCategoryResId

    /**
     * Falls back to (0.0, 0.0) when no point was passed in, as in creation mode.
     */
    override fun getPointCoordinate(): Pair<Double, Double> {
        return Pair(xPointDetails?.lat ?: 0.0, xPointDetails?.lon ?: 0.0)
    }

    override fun save() {
        // Only a consultant relation selects the consultant permission; every other relation, NONE
        // included, uses the owner permission.
        val permission = if (viewModel.businessRelation == BusinessRelation.BUSINESS_RELATION_CONSULTANT) UserPermission.X_POINT_CREATE_AS_CONSULTANT else UserPermission.X_POINT_CREATE_AS_OWNER
        // The current page's sendForm is passed as the block to PermissionManager.autoEvaluate
        // together with the chosen permission.
        PermissionManager.autoEvaluate(this, permission) {
            (supportFragmentManager.findFragmentByTag(
                "android:switcher:${view_pager.id}:${view_pager.currentItem}"
            ) as? XPointStepFragment)?.sendForm()
        }
    }

    internal fun hideKeyBoard() {
        // Does nothing when no view has focus, because there is no window token to hide the
        // keyboard from.
        currentFocus?.let {
            (getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun leaveForm() {
        // The confirmation dialog appears only while some step is still loading; otherwise the
        // form closes at once.
        if (isLoadingStep(Loading.ALL)) {
            showHaveChangesMsg()
        } else {
            leave()
        }
    }

    private fun showHaveChangesMsg() {

        // Positive leaves right away. Neutral only flags the wish to leave, and
        // onLoadingStepFinished acts on it later. Any other button just dismisses the dialog.
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                when (i) {
                    DialogInterface.BUTTON_POSITIVE -> leave()
                    DialogInterface.BUTTON_NEUTRAL -> {
                        needToLeaveForm = true
                    }
                    else -> di.dismiss()
                }
            }
        }

        // Despite its name, this value labels the neutral button, and it is null when creating.
        val positiveButton = if (viewModel.isEditing) R.string.save_and_leave else null

        val msg = getString(R.string.leave_the_form)

        MessageUtils.showAlert(
            this,
            message = msg,
            positiveButtonRes = R.string.leave,
            negativeButtonRes = R.string.close,
            neutralButtonRes = positiveButton,
            rcListener = listener
        )
    }

    private fun leave() {
        // RESULT_OK is reported only when the view model says something was edited. The details
        // object sent back is the instance updateStep changed in place. Otherwise the activity
        // keeps the default result of RESULT_CANCELED.
        if(viewModel.wasEdited){
            val intent = Intent()
            this.xPointDetails?.let { xPointDetails ->
                intent.putExtra(keyXPointDetails, xPointDetails)
            }
            setResult(Activity.RESULT_OK, intent)
        }
        hideKeyBoard()
        finish()
    }

    private fun isLoadingStep(mode: Loading): Boolean {
        when(mode) {
            Loading.CURRENT -> {
                val page = getCurrentFragment()
                if (page is XPointStepFragment) {
                    // Any page that is not an XPointStepFragment counts as not loading.
                    return page.isPageInLoadingState()
                }
            }
            Loading.ALL -> {
                // Pages the pager keeps alive stay attached, so this scan also covers off-screen
                // steps.
                supportFragmentManager.fragments.forEach { fragment ->
                    if (fragment is XPointStepFragment && fragment.isPageInLoadingState()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Called by step fragments when their loading ends. It acts only after the neutral dialog
     * choice, and only once every step has finished.
     */
    override fun onLoadingStepFinished() {
        if (needToLeaveForm && !isLoadingStep(Loading.ALL)) {
            // Removing the pending run first means several finishing steps produce a single leave,
            // 1.5 s after the last one.
            handler.removeCallbacks(runnableLeave)
            handler.postDelayed(runnableLeave, 1500)
        }
    }

    /**
     * In edit or copy mode, the view model is copied from xPointDetails, with nulls turned into
     * empty strings where the field needs text. In create mode, it starts from a fresh id plus any
     * coordinates and address passed in the intent.
     */
    private fun fillViewModel(){
        if (viewModel.isEditing || viewModel.copy) {
            xPointDetails?.let { xPointDetails ->
                viewModel.id.value = if (viewModel.copy) createRandomXPointId() else xPointDetails.id
                viewModel.businessType.value = xPointDetails.businessType
                viewModel.subType.value = xPointDetails.subtype
                viewModel.title.value = xPointDetails.title
                viewModel.tagLine.value = xPointDetails.tagLine ?: ""
                viewModel.description.value = xPointDetails.description
                viewModel.keywords.value = xPointDetails.keywords
                viewModel.iconUrl.value = xPointDetails.iconUrl
                viewModel.coverUrl.value = xPointDetails.coverUrl
                // A copy does not take over the source's video.
                if (!viewModel.copy) viewModel.videoCoverUrl.value = xPointDetails.videoUrl
                // Only the non-null address parts are written, so any other part keeps whatever
                // value the view model already held.
                xPointDetails.addressParts?.let { addrParts ->
                    addrParts.street?.let { viewModel.street.value = it }
                    addrParts.city?.let { viewModel.city.value = it }
                    addrParts.state?.let { viewModel.state.value = it }
                    addrParts.postalcode?.let { viewModel.zip.value = it }
                    addrParts.country?.let { countryCodeTwoLetter = it }
                }
                viewModel.fullAddress.value = xPointDetails.address ?: ""
                viewModel.lat.value = xPointDetails.lat
                viewModel.lon.value = xPointDetails.lon
                xPointDetails.pickupTime?.let { viewModel.deliverDateTime.value = it }
                xPointDetails.deliveryLocation?.let { pair ->
                    viewModel.latDest.value = pair.lat
                    viewModel.lonDest.value = pair.lon
                }
                xPointDetails.xPointMeta?.let { meta ->
                    meta.openingHours?.let { viewModel.openingHours.value = it }
                    meta.appDeveloper?.let { viewModel.appPublisherName.value = it }
                    meta.appDeveloperUrl?.let { viewModel.publisherWebsite.value = it }
                }
                viewModel.phone.value = xPointDetails.phone ?: ""
                viewModel.email.value = xPointDetails.email ?: ""
                viewModel.websiteLink.value = xPointDetails.webLink ?: ""
                viewModel.facebookLink.value = xPointDetails.facebook ?: ""
                viewModel.xSiteLink.value = xPointDetails.xSite?.url ?: ""
                viewModel.screensIdx = xPointDetails.screenIdx ?: listOf()
                viewModel.screens.value = xPointDetails.screens
                xPointDetails.photos?.let { viewModel.photos = it }
                viewModel.playMarketLink.value = xPointDetails.playMarketLink ?: ""
                viewModel.androidBundle.value = xPointDetails.androidBundle ?: ""

                // A server-side APK is represented only by a hint text in selectedApkFileName.
                // uploadApkNeeded treats that exact text as "nothing new to upload".
                xPointDetails.apkUrl?.let {
                    if (it.isNotEmpty()) {
                        val text = getString(R.string.hint_business_has_an_application, (if (this is CreateAppActivity) "Virtual Store" else "Business"))
                        viewModel.selectedApkFileName.value = text
                    }
                }

                viewModel.iosLink.value = xPointDetails.iosLink ?: ""
                viewModel.iosBundle.value = xPointDetails.iosBundle
                xPointDetails.hasApp?.let { viewModel.hasApp.value = it }
                viewModel.theme = xPointDetails.theme
                viewModel.backgroundImageUrl = xPointDetails.backgroundUrl
                viewModel.domains = xPointDetails.xPointMeta?.domains
                viewModel.youtubeLink = xPointDetails.youtubeLink
                viewModel.amazonLink.value = xPointDetails.amazonLink ?: ""
                xPointDetails.xSites?.let { viewModel.xSites.value = it }
                viewModel.contacts.value = xPointDetails.contacts
            }
        } else {
            // Only a point with no business relation triggers the per-user limit check.
            if (viewModel.businessRelation == BusinessRelation.BUSINESS_RELATION_NONE) {
                checkLimitXPointsPerUser()
            }
            viewModel.id.value = createRandomXPointId()
            val coordinate = intent.getParcelableExtra<LatLng>(keyCoordinates)
            coordinate?.let {
                viewModel.lat.value = it.latitude
                viewModel.lon.value = it.longitude
            }
            intent?.getParcelableExtra<CustomProperty>(keyAddressInfo)?.let { addressInfo ->
                viewModel.street.value = addressInfo.street ?: ""
                viewModel.city.value = addressInfo.locality ?: ""
                viewModel.state.value = addressInfo.region ?: ""
                // country_a is kept as the three-letter code, apart from the two-letter code used
                // in edit mode.
                countryCodeThreeLetter = addressInfo.country_a ?: ""
            }
        }
    }

    /**
     * Open so that a subclass can generate ids another way.
     */
    open fun createRandomXPointId(): String {
        return Utils.getRandomAlphaNumeric()
    }

    /**
     * Compares one step's view-model state with the stored details and returns true when that step
     * has something to save. Null and empty string count as equal on both sides; for example, a
     * stored null tagLine and a view-model "" give false. With no stored details, every step
     * returns false.
     */
    override fun checkShouldSaveChanges(step: StepType): Boolean {
        xPointDetails?.let { xPointDetails ->
            when (step) {
                StepType.BASIC -> {
                    return when {
                        xPointDetails.id != viewModel.id.value ?: "" -> true
                        xPointDetails.businessType != viewModel.businessType.value ?: "" -> true
                        xPointDetails.subtype ?: "" != viewModel.subType.value ?: "" -> true
                        xPointDetails.title != viewModel.title.value ?: "" -> true
                        xPointDetails.tagLine ?: "" != viewModel.tagLine.value ?: "" -> true
                        xPointDetails.description != viewModel.description.value ?: "" -> true
                        xPointDetails.keywords ?: "" != viewModel.keywords.value ?: "" -> true
                        // Grouped as: local cover chosen, or (remote cover cleared, local video
                        // path set, local video URI set, or remote video cleared).
                        viewModel.localCoverPath.isNotEmpty() || (xPointDetails.coverUrl?.isNotEmpty() == true && viewModel.coverIsEmpty
                                || !viewModel.localVideoCoverPath.isNullOrEmpty() || viewModel.localVideoUri != null
                                || xPointDetails.videoUrl?.isNotEmpty() == true && viewModel.videoCoverIsEmpty
                                ) -> true
                        else -> false
                    }
                }
                StepType.ADDRESS -> {
                    return when {
                        // With stored address parts, each field is compared and a missing lat or
                        // lon counts as 0.0. Without them, any filled address field counts as a
                        // change.
                        xPointDetails.addressParts != null -> {
                            when {
                                xPointDetails.addressParts?.street ?: "" != viewModel.street.value ?: "" -> true
                                xPointDetails.addressParts?.city ?: "" != viewModel.city.value ?: "" -> true
                                xPointDetails.addressParts?.state ?: "" != viewModel.state.value ?: "" -> true
                                xPointDetails.addressParts?.postalcode ?: "" != viewModel.zip.value ?: "" -> true
                                // The comparison is with the view model's countryCode rather than
                                // with countryCodeTwoLetter.
                                xPointDetails.addressParts?.country ?: "" != viewModel.countryCode -> true
                                xPointDetails.lat != viewModel.lat.value ?: 0.0 -> true
                                xPointDetails.lon != viewModel.lon.value ?: 0.0 -> true
                                xPointDetails.address ?: "" != viewModel.fullAddress.value ?: "" -> true
                                else -> false
                            }
                        }
                        else -> viewModelAddressNotEmpty()
                    }
                }
                StepType.ADVANCED -> {
                    return when {
                        xPointDetails.xPointMeta?.openingHours ?: "" != viewModel.openingHours.value ?: "" -> true
                        xPointDetails.phone ?: "" != viewModel.phone.value ?: "" -> true
                        xPointDetails.email ?: "" != viewModel.email.value ?: "" -> true
                        xPointDetails.webLink ?: "" != viewModel.websiteLink.value ?: "" -> true
                        xPointDetails.facebook ?: "" != viewModel.facebookLink.value ?: "" -> true
                        xPointDetails.xSite?.url ?: "" != viewModel.xSiteLink.value ?: "" -> true
                        else -> false
                    }
                }
                StepType.PHOTOS -> {
                    return when {
                        // A newly picked local screenshot in any slot is enough for a change.
                        viewModel.localScreenPaths.any { it.isNotEmpty() } -> true
                        else -> {
                            // A remote screenshot counts as removed only when its index lies
                            // within screensStatesIsEmpty, it has a non-empty URL and its slot is
                            // flagged empty. The index check keeps the lookup inside the list.
                            xPointDetails.screens.indices.any { i ->
                                val remoteUrl = viewModel.getRemoteCorrectUrl(i) ?: ""
                                (i < viewModel.screensStatesIsEmpty.size)
                                        && remoteUrl.isNotEmpty() && viewModel.screensStatesIsEmpty[i]
                            } || viewModel.localIconPath.isNotEmpty() || (xPointDetails.iconUrl?.isNotEmpty() == true && viewModel.iconIsEmpty)
                        }
                    }
                }
                StepType.VIRTUAL_STORE -> {
                    return when {
                        xPointDetails.xPointMeta?.appDeveloper ?: "" != viewModel.appPublisherName.value ?: "" -> true
                        xPointDetails.xPointMeta?.appDeveloperUrl ?: "" != viewModel.publisherWebsite.value ?: "" -> true
                        xPointDetails.playMarketLink ?: "" != viewModel.playMarketLink.value ?: "" -> true
                        xPointDetails.androidBundle ?: "" != viewModel.androidBundle.value ?: "" -> true
                        // A pending APK upload or deletion counts as a change even when every text
                        // field matches.
                        uploadApkNeeded() || deleteApkNeeded() -> true
                        xPointDetails.iosLink ?: "" != viewModel.iosLink.value ?: "" -> true
                        xPointDetails.iosBundle ?: "" != viewModel.iosBundle.value ?: "" -> true
                        xPointDetails.amazonLink ?: "" != viewModel.amazonLink.value ?: "" -> true
                        xPointDetails.hasApp ?: false != viewModel.hasApp.value ?: false -> true
                        else -> false
                    }
                }
                StepType.X_SITES -> {
                    val oldList = xPointDetails.xSites?.urls ?: listOf()
                    val newList = viewModel.xSites.value?.urls ?: listOf()
                    return when {
                        // The size check returns early; otherwise the lists are compared element
                        // by element with equals.
                        oldList.size != newList.size -> true
                        oldList != newList -> true
                        else -> false
                    }
                }
                // These steps always report changes.
                StepType.HELP_REQUEST_STEP_1,
                StepType.INCIDENT_STEP_1,
                StepType.HELP_REQUEST_STEP_2,
                StepType.INCIDENT_STEP_2 -> return true
                else -> return false
            }
        }
        return false
    }

    private fun viewModelAddressNotEmpty() : Boolean {
        // True when at least one of street, city, state, zip or country holds text. The check
        // reads the country field, not countryCode.
        return !(viewModel.street.value.isNullOrEmpty() && viewModel.city.value.isNullOrEmpty()
                && viewModel.state.value.isNullOrEmpty()
                && viewModel.zip.value.isNullOrEmpty()
                && viewModel.country.value.isNullOrEmpty())
    }

    override fun uploadApkNeeded() : Boolean {
        //If the apk file is identical to the file uploaded to the server, apk no need to upload.
        if (viewModel.selectedApkFileName.value?:"" == viewModel.lastUploadedApkFileName) {
            return false
        }
        val text = getString(R.string.hint_business_has_an_application, (if (this is CreateAppActivity) "Virtual Store" else "Business"))
        // Either hint text means no new file was chosen. Any other label, for example "shop.apk"
        // after a different last upload, requires an upload.
        return (viewModel.selectedApkFileName.value ?: "") != text && (viewModel.selectedApkFileName.value?: "") != getString(R.string.hint_no_application_selected)
    }

    override fun uploadVideoNeeded() :  Boolean {
        // Either a local video path or a video URI (including one passed in through the intent)
        // means a video must be uploaded.
        return !viewModel.localVideoCoverPath.isNullOrEmpty() || viewModel.localVideoUri != null
    }

    override fun deleteApkNeeded() : Boolean {
        // Deletion applies only when the user chose "no application" and an APK exists, either on
        // the server (apkUrl) or from an upload in this session.
        if (viewModel.selectedApkFileName.value == getString(R.string.hint_no_application_selected)
        ) {
            if (!xPointDetails?.apkUrl.isNullOrEmpty() || viewModel.lastUploadedApkFileName.isNotEmpty()){
                return true
            }
        }
        return false
    }

    /**
     * Writes one step's view-model values back into xPointDetails in place, and does nothing when
     * it is null. Most fields use ?.let, so a null view-model value leaves the stored value as it
     * is. ADDRESS, X_SITES and CONTACTS overwrite their fields outright, CONTACTS falling back to
     * an empty list.
     */
    override fun updateStep(step: StepType) {
        xPointDetails?.let { xPointDetails ->
            when (step) {
                StepType.BASIC -> {
                    viewModel.id.value?.let { xPointDetails.id = it }
                    viewModel.businessType.value?.let { xPointDetails.businessType = it }
                    viewModel.subType.value?.let { xPointDetails.subtype = it }
                    viewModel.title.value?.let { xPointDetails.title = it }
                    viewModel.tagLine.value?.let { xPointDetails.tagLine = it }
                    viewModel.description.value?.let { xPointDetails.description = it }
                    viewModel.keywords.value?.let { xPointDetails.keywords = it }
                    viewModel.coverUrl.value?.let { xPointDetails.coverUrl = it }
                    viewModel.videoCoverUrl.value?.let { xPointDetails.videoUrl = it }
                }
                StepType.ADDRESS -> {
                    // The stored address parts are rebuilt from the current values, nulls
                    // included, with the country taken from the view model's countryCode.
                    val addressParts = XPointAddress(
                        viewModel.street.value,
                        viewModel.city.value,
                        viewModel.state.value,
                        viewModel.zip.value,
                        viewModel.countryCode
                    )

                    xPointDetails.addressParts = addressParts
                    xPointDetails.address = viewModel.fullAddress.value
                    viewModel.lat.value?.let { xPointDetails.lat = it }
                    viewModel.lon.value?.let { xPointDetails.lon = it }
                }
                StepType.ADVANCED -> {
                    viewModel.openingHours.value?.let {
                        // This replaces the whole meta object, keeping the stored appDeveloper and
                        // appDeveloperUrl. Those fields change only when VIRTUAL_STORE is updated.
                        xPointDetails.xPointMeta = XPointMeta(
                            it,
                            xPointDetails.xPointMeta?.appDeveloper,
                            xPointDetails.xPointMeta?.appDeveloperUrl,
                            viewModel.domains
                        )
                    }
                    viewModel.phone.value?.let { xPointDetails.phone = it }
                    viewModel.email.value?.let { xPointDetails.email = it }
                    viewModel.websiteLink.value?.let { xPointDetails.webLink = it }
                    viewModel.facebookLink.value?.let { xPointDetails.facebook = it }
                    viewModel.xSiteLink.value?.let { xPointDetails.xSite = XSite(url = it, title = null, icon = null) }
                }
                StepType.PHOTOS -> {
                    viewModel.screens.value?.let { xPointDetails.screens = it }
                    xPointDetails.screenIdx = viewModel.screensIdx
                }
                StepType.VIRTUAL_STORE -> {
                    // An existing meta object is changed in place. Otherwise a new one is made
                    // with null opening hours and the view model's domains.
                    xPointDetails.xPointMeta?.also { meta ->
                        meta.appDeveloperUrl = viewModel.publisherWebsite.value
                        meta.appDeveloper = viewModel.appPublisherName.value
                    }?:let {
                        xPointDetails.xPointMeta = XPointMeta(null, viewModel.appPublisherName.value, viewModel.publisherWebsite.value, viewModel.domains)
                    }

                    viewModel.playMarketLink.value?.let { xPointDetails.playMarketLink = it }
                    viewModel.androidBundle.value?.let { xPointDetails.androidBundle = it }
                    viewModel.iosLink.value?.let { xPointDetails.iosLink = it }
                    viewModel.iosBundle.value?.let { xPointDetails.iosBundle = it }
                    viewModel.amazonLink.value?.let { xPointDetails.amazonLink = it }
                    viewModel.hasApp.value?.let { xPointDetails.hasApp = it }
                }
                StepType.X_SITES -> {
                    xPointDetails.xSites = viewModel.xSites.value
                }
                StepType.CONTACTS -> {
                    xPointDetails.contacts = viewModel.contacts.value ?: listOf()
                }
                else -> {}
            }
        }
    }

    override fun goToNextPage() {
        // With maxPageCount 5, pages 0 to 3 advance and page 4 finishes. Finishing here sets no
        // result.
        if (view_pager.currentItem < maxPageCount -1 ){
            view_pager.currentItem += 1
        } else {
            hideKeyBoard()
            finish()
        }
    }

    private fun goBack() {
        // Back is blocked while the current page loads, but only when creating; edit mode can go
        // back anyway.
        if (!viewModel.isEditing) {
            if (isLoadingStep(Loading.CURRENT)) {
                showMessage(R.string.wait_page_loading)
                return
            }
        }

        var backWasHandled = false
        // Every attached IOnBackClicked fragment is asked, even after one has handled the event.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is IOnBackClicked && fragment.onBackClicked()) {
                backWasHandled = true
            }
        }
        if (backWasHandled) return

        // When no fragment handled it, back moves one page left, and on the first page it leaves
        // the form.
        if (view_pager.currentItem == 0) {
            leaveForm()
        } else {
            view_pager.currentItem = view_pager.currentItem - 1
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onSupportNavigateUp(): Boolean {
        goBack()
        return true
    }

    override fun openCreatedXPoint(xPoint: XPointDetails, status: VideoUploadStatus) {
        // The dialog that leads here has already told how the video upload went.
        startDetails(xPoint)
    }

    /**
     * The opener gets the created point under keyXPointDetails with RESULT_OK and shows it.
     */
    override fun startDetails(xPoint: XPointDetails) {
        setResult(Activity.RESULT_OK, Intent().apply { putExtra(keyXPointDetails, xPoint) })
        hideKeyBoard()
        finish()
    }

    /**
     * After a point has been created, the activity keeps it as the point being edited, refills the
     * view model from it, and applies the same button, tab and swipe setup that onCreate uses for
     * edit mode.
     */
    override fun switchToEditMode(xPointDetails: XPointDetails) {
        viewModel.isEditing = true
        this.xPointDetails = xPointDetails
        fillViewModel()
        findViewById<MaterialButton>(R.id.next_button).text = getString(R.string.save)
        tab_layout.visibility = View.VISIBLE
        findViewById<CustomViewPager>(R.id.view_pager).swipeEnabled = true
    }

    /**
     * Always false when no point is stored, since a null id never equals a String.
     */
    override fun idTheSame(introducedId: String): Boolean = xPointDetails?.id == introducedId

    override fun getCountryCodeByName(name: String): String {
        // Finds the first country whose display name matches exactly and returns its two-letter
        // code, or "" when none matches or the list is not there.
        countryList?.firstOrNull { it.name == name }
            ?.let { return it.codeTwoLetter}
        return ""
    }

    override fun getCountryList(): List<String>? {
        return countryList?.map { it.name }
    }

    abstract fun getAdapter() : CreateXPointAdapter

    private fun initViewPager() {
        // The adapter comes from the subclass and fixes the steps and their order.
        sectionsPagerAdapter = getAdapter()
        view_pager.adapter = sectionsPagerAdapter
        view_pager.addOnPageChangeListener(pageChangeListener)
        // Keeps up to 7 pages on each side alive, so step fragments stay attached for the loading
        // scans, the back handling and the tag lookups.
        view_pager.offscreenPageLimit = 7
        // Steps start locked to button navigation; onCreate and switchToEditMode unlock swiping
        // for editing.
        view_pager.swipeEnabled = false

        tab_layout.setupWithViewPager(view_pager)
    }

    private fun initToolBar() {
        // Cleared before the toolbar becomes the action bar, then set again from the current step.
        title =""

        val myToolbar = findViewById<MaterialToolbar>(R.id.tool_bar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getTitleForCurrentStep()
    }

    private fun checkLimitXPointsPerUser() {
            // The request carries an empty JSON object "{}" and the header value "appnettoken
            // <access token>".
            val accessToken = Preference.getAccessToken(this)
            val body = RequestBody.create(MediaType.parse("application/json"), "{}")
            // Gson is built so that MutableList targets go through XPointListDeserializer.
            val gson = GsonBuilder().registerTypeAdapter(
                MutableList::class.java,
                XPointListDeserializer
            ).create()

            // The success and failure callbacks receive this activity through the handler and Ref
            // wrappers shown.
            val onSuccess = CheckLimitSuccessRef(CheckLimitSuccessHandler(this))
            val onError = CheckLimitFailureRef(CheckLimitFailureHandler(this))

            // The subscription is added to disposables, so onDestroy disposes it together with the
            // country load.
            disposables.add(
                Repository.MyArea.createInstance(gson).loadXPointsOnly(
                    "appnettoken $accessToken",
                    body
                )
                    .compose(RxHelper().singleTransformer())
                    .subscribe(onSuccess, onError)
            )
    }

    private fun getTitleForCurrentStep(): String {
        val title: String

        val currentFragment = getCurrentFragment()

        // Uses the page's own title resource; otherwise, and whenever no page is found, it falls
        // back to the step-one title.
        if (currentFragment is XPointStepFragment){
            title = getString(currentFragment.toolBarTitleResId)
            return title
        }
        return getString(R.string.title_step_one)
    }

    /**
     * Supplied by each concrete form and used for the claim message and for the last-page check in
     * goToNextPage.
     */
    abstract var xPointCategoryResId : Int
    abstract var maxPageCount : Int
    private fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag(
            "android:switcher:" + view_pager.id + ":" + view_pager.currentItem
        )
    }

    private fun showClaimAlert() {
        MessageUtils.showAlert(
                    this,
                    message = getString(R.string.claim_message,
                        getString(xPointCategoryResId),
                        getString(xPointCategoryResId))
                )
    }

    private fun loadCountries() {
        val onLoadCountriesSuccess = LoadCountriesFromJson(this)
        val onLoadCountriesResult = CountriesLoadedHandler(this)

        disposables.add(
            Single.fromCallable(LoadCountriesRef(onLoadCountriesSuccess))
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    CountriesLoadedRef(onLoadCountriesResult),
                    CountriesLoadFailureRef
                )
        )
    }
}
