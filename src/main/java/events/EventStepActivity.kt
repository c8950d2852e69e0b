/*
 * Runs a three-page wizard that creates an event, attaches one to a parent, or edits one, showing
 * one EventStepFragment at a time in a pager that cannot be swiped. onCreate copies coordinates,
 * event details and the copy flag from the intent into a CreateUpdateEventVMv2 that holds all form
 * values, then fills it according to the mode. The Next button hands control to the current page,
 * and the IEventsFragments methods goToNextPage, toggleLoading and createSuccess advance the
 * pager, show progress or finish with a result. Requests for the location's local time and the
 * user's xPoints are collected in one CompositeDisposable, which is disposed in onDestroy.
 */
package events

import activities.ActivityBase
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng
import components.CustomViewPager
import components.CustomViewPagerListener
import constants.Constants
import entities.data.applications.EventDetailsCorrect
import entities.data.map.XPoint
import events.create_event_v2.EventStepFragment
import events.create_event_v2.EventStepOne
import events.create_event_v2.EventStepThree
import events.create_event_v2.EventStepTwo
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.UUID
import eltavex.models.MeOnMapM
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import utils.Utils
import zenrolor.interfaces.IOnBackClicked
import zenrolor.models.ResponseSimpleStr

class EventStepActivity : ActivityBase(), View.OnClickListener, IEventsFragments {

    /**
     * Scoped to this activity by ViewModelProviders.of(this), so one instance holds the form
     * values for all three pages and survives configuration changes.
     */
    private lateinit var viewModel: CreateUpdateEventVMv2

    /**
     * The [androidx.viewpager.widget.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * [androidx.fragment.app.FragmentStatePagerAdapter].
     */
    private lateinit var sectionsPagerAdapter: SectionsPagerAdapter

    /**
     * The [ViewPager] that will host the section contents.
     */
    private lateinit var viewPager: CustomViewPager

    private lateinit var btnNext: MaterialButton

    private lateinit var progress: ContentLoadingProgressBar

    /**
     * Bounds goToNextPage and sets the pager's offscreen limit. SectionsPagerAdapter.getCount
     * returns its own 3, so both values must change together.
     */
    private val maxPageCount = 3

    private lateinit var toolBar: MaterialToolbar

    /**
     * Null for a plain create. When present, it prefills the form through common(), and in edit
     * mode it also supplies the id and the interval.
     */
    private var eventDetails: EventDetailsCorrect? = null

    /**
     * Next is disabled while loading, so taps during a pending request do nothing. Passing false
     * sets the bar to INVISIBLE, which keeps its layout space, unlike the GONE set at the end of
     * onCreate.
     */
    private fun setPageLoading(value: Boolean) {

        if (value) progress.visibility = View.VISIBLE
        else progress.visibility = View.INVISIBLE

        btnNext.isEnabled = value.not()
        this.isPageLoading = value
    }

    private var isPageLoading = false

    private val className = EventStepActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_event_v2)

        viewModel = ViewModelProviders.of(this).get(CreateUpdateEventVMv2::class.java)

        if (intent != null) {
            // Missing coordinates fall back to 0,0. common() later replaces them with the event's
            // own coordinates when event details were passed.
            val coordinates = intent.getParcelableExtra<LatLng>(KEY_COORDINATES) ?: LatLng(0.0, 0.0)
            viewModel.lat.value = coordinates.latitude
            viewModel.lon.value = coordinates.longitude
            this.eventDetails = intent.getParcelableExtra(KEY_EVENT_DETAILS)
            // Defaults to false when the extra is absent.
            this.viewModel.isCopyToNew = intent.getBooleanExtra(keyIsCopyToNew, false)
        }

        btnNext = findViewById(net.talrolor.calldoctors.R.id.next_button)
        progress = findViewById(net.talrolor.calldoctors.R.id.progress)

        // initViewModel must come first: it sets mode and may replace lat and lon, and the page
        // listener and updateLocalEventMinDate read both.
        initViewModel()
        initToolBar()
        initViewPager()

        // Runs after initViewModel, so the local-time request uses the final coordinates.
        updateLocalEventMinDate()

        progress.visibility = View.GONE
        btnNext.setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_create_edit_xpoint_form, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Closes without setting a result, so the caller receives RESULT_CANCELED.
            net.talrolor.calldoctors.R.id.btn_done -> {
                hideKeyBoard()
                closeActivity(null)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun createSuccess(data: Intent) {
        closeActivity(data)
    }

    private fun closeActivity(intent: Intent?) {
        // With a null intent no result is set, and the caller sees RESULT_CANCELED.
        if (null != intent) setResult(RESULT_OK, intent)
        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            net.talrolor.calldoctors.R.id.next_button -> {
                // Each page decides for itself what Next does, for example validating its fields
                // or moving on through goToNextPage.
                getCurrentFragment().onNextButtonClicked()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result for request code 1010 returns OK, the xPoint list and limit check are
        // loaded again.
        if (requestCode == 1010
                && resultCode == RESULT_OK) {
            checkLimitXPointsPerUser()
        }
    }

    private fun getCurrentFragment(): EventStepFragment {
        // FragmentPagerAdapter tags each page "android:switcher:<pagerId>:<position>", so with
        // pager id X on page 2 the tag is "android:switcher:X:2". The cast throws if no fragment
        // with that tag is attached yet.
        return supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id
                + ":" + viewPager.currentItem) as EventStepFragment
    }

    private fun goBack() {
        var result = false

        // The loop does not stop at the first consumer, so every IOnBackClicked fragment is
        // called, including off-screen pages, and any one returning true consumes the back press.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is IOnBackClicked && fragment.onBackClicked()) {
                result = true
            }
        }

        if (result) return

        // On the first page, back closes the wizard without a result; on any later page it moves
        // one page back.
        if (viewPager.currentItem == 0) {
            hideKeyBoard()
            closeActivity(null)
        } else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        goBack()
        return true
    }

    override fun toggleLoading(stateEnabled: Boolean) {
        setPageLoading(stateEnabled)
    }

    override fun onBackPressed() {
        goBack()
    }

    private var userXPointList: MutableList<XPoint>? = null

    override fun getUserXPoints(): MutableList<XPoint>? {
        return this.userXPointList
    }

    override fun goToNextPage() {
        // With maxPageCount 3, pages 0 and 1 advance by one and page 2 stays where it is.
        if (viewPager.currentItem < maxPageCount - 1) {
            viewPager.currentItem += 1
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * runnable runs on that thread.
     */
    private val handler = Handler()
    private val runnableKeyboard = Runnable { hideKeyBoard() }

    override fun onDestroy() {
        // Removing the pending keyboard runnable and disposing the subscriptions stops callbacks
        // from reaching views after destruction.
        handler.removeCallbacks(runnableKeyboard)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Property initializers run when the object is constructed, so this set exists before onCreate
     * starts any request, even though it is declared after onDestroy.
     */
    private var disposables = CompositeDisposable()


    private fun initViewPager() {
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container)

        // A limit of 3 keeps every page attached. That is why the fragment loops in goBack and
        // onSuccessGetLocalTime reach all three steps.
        viewPager.offscreenPageLimit = maxPageCount
        // Pages change only through Next and back, so a step's checks cannot be skipped by
        // swiping.
        viewPager.swipeEnabled = false

        sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        viewPager.adapter = sectionsPagerAdapter

        viewPager.addOnPageChangeListener(object : CustomViewPagerListener() {
            override fun onPageChanged(position: Int) {
                // Hides the keyboard 200 ms after each page change. Each change posts one more
                // runnable, and onDestroy removes any still pending.
                handler.postDelayed(runnableKeyboard, 200)
                title = getString(getCurrentFragment().toolBarTitleResId)

                // On the last page the label is save in EDIT mode and create in any other mode; on
                // other pages it is next. While mode is null, the label is left unchanged.
                viewModel.mode.value?.let { mode ->
                    val titleResId = if (getCurrentFragment().isLastPage) {
                        if (mode == EnumCreateEditEventV2.EDIT)
                            R.string.save
                        else
                            R.string.create
                    } else {
                        R.string.next
                    }
                    btnNext.text = getString(titleResId)
                }
            }
        })
    }

    private fun initToolBar() {
        this.toolBar = findViewById(net.talrolor.calldoctors.R.id.tool_bar)
        title = ""
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.tool_bar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Sets the title for the first page before any page change replaces it from the fragment's
        // toolBarTitleResId.
        title = getString(R.string.title_step_one)
    }

    private fun hideKeyBoard() {
        this.currentFocus?.let {
            // If nothing has focus or the manager is unavailable, nothing happens.
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Positions above 2 return an empty Fragment, but getCount is 3, so the pager never asks
         * for one.
         */
        override fun getItem(position: Int): Fragment {
            return when(position){
                0 -> EventStepOne()
                1 -> EventStepTwo()
                2 -> EventStepThree()
                else -> Fragment()
            }
        }

        override fun getCount(): Int {
            return 3
        }
    }

    /**
     * Reads the mode from the intent and fills the view model for it.
     */
    private fun initViewModel() {
        // The mode extra defaults to 0. A null conversion result is handled as CREATE, and any
        // other value leaves the view model unfilled.
        val mode = intent.getIntExtra(KEY_MODE, 0)
        viewModel.mode.value = EnumCreateEditEventV2.convertToEnum(mode)

        when (viewModel.mode.value ?: EnumCreateEditEventV2.CREATE) {
            EnumCreateEditEventV2.CREATE -> {
                checkLimitXPointsPerUser()
                initViewModelInCreateMode()
            }
            EnumCreateEditEventV2.CREATE_ATTACH -> initViewModelInAttachMode()
            EnumCreateEditEventV2.EDIT -> initViewModelInEditMode()
            else -> {
            }
        }
    }

    /**
     * Any details are copied first, then parentType is forced to "eventlocation" and a fresh UUID
     * is assigned. A copied event is therefore always new and never keeps the parent type from the
     * intent.
     */
    private fun initViewModelInCreateMode() {
        this.eventDetails?.let {
            common()
        }
        viewModel.parentType.value = "eventlocation"
        viewModel.id = UUID.randomUUID().toString()
    }

    override fun updateLocalEventMinDate() {
        // Without both coordinates no request is sent, and minDate keeps its previous value.
        val lat = viewModel.lat.value ?: return
        val lon = viewModel.lon.value ?: return
        val utcDate = Utils.Date.getCurrentUtcDate()

        // The body looks like {"lat":…,"lon":…,"utc":…}, with the current UTC date from
        // Utils.Date.
        val jsonObject = JsonObject().apply {
            addProperty("lat", lat)
            addProperty("lon", lon)
            addProperty("utc", utcDate)
        }

        val convertedObject = RequestBody.create(MediaType.parse("application/json"),
                jsonObject.toString())

        val single = Repository.MyArea.getInstance()
                .getLocalTimeFromLocation(convertedObject)
                .compose(RxHelper().singleTransformer())
        this.disposables.add(
                single.subscribe({ onSuccessGetLocalTime(it) }
                ) { onFailGetLocalTime(it) })
    }

    private fun onSuccessGetLocalTime(result: ResponseSimpleStr) {
        //  if local time is null or empty
        if (result.local.isNullOrEmpty()) return
        val utcDate = Utils.Date.getDateInLong(result.local)
        //  min date
        viewModel.minDate = Utils.Date.add24HoursToDate(utcDate)

        //  initial value if create mode
        viewModel.mode.value?.let { mode ->
            if (mode == EnumCreateEditEventV2.CREATE) {
                // Only create mode asks every attached step to recheck its date against the new
                // minDate, which the offscreen limit makes possible for all three pages.
                supportFragmentManager.fragments.forEach {
                    if (it is EventStepFragment) {
                        it.checkDate()
                    }
                }
            }
        }

    }

    private fun onFailGetLocalTime(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, "$className, $className.onFailGetLocalTime "
                + error.localizedMessage)
        // On failure minDate is left unchanged, and start date and time are set from the device
        // clock instead, except when editing: the event keeps its own start.
        if (viewModel.mode.value == EnumCreateEditEventV2.EDIT) return
        // The device's current time is formatted and split by getDateTimeFromDateStr into a date
        // part (first, pattern "MMM dd, yyyy") and a time part (second).
        val currDate = Utils.Date.fromMilliseconds(Calendar.getInstance().timeInMillis)
        Utils.Date.getDateTimeFromDateStr(currDate, "MMM dd, yyyy")
                .let {
                    viewModel.startTime.value = it.second
                    viewModel.startDate.value = it.first
                }
    }

    /**
     * Attach mode prefills from any details, then takes parentType, parentId and parentTitle from
     * the intent, with defaults of "eventlocation", "" and "". A fresh UUID is always used as the
     * id.
     */
    private fun initViewModelInAttachMode() {
        this.eventDetails?.let {
            common()
        }

        viewModel.parentType.value = intent.getStringExtra(KEY_PARENT_TYPE)
                ?: "eventlocation"

        // A missing parent id is logged and replaced by an empty string, so the form still opens.
        val parentId = intent.getStringExtra(KEY_PARENT_ID) ?: let {
            Log.e(Constants.GLOBAL_TAG, "$className.initViewModelInAttachMode parent id missing")
            ""
        }
        viewModel.parentId = parentId

        viewModel.parentTitle.value = intent.getStringExtra(KEY_PARENT_TITLE) ?: ""

        viewModel.id = UUID.randomUUID().toString()
    }

    /**
     * Edit mode keeps the event's own id, so saving targets the existing event. It records the old
     * coordinates in the companion and reads only the first local interval. Without details,
     * nothing is filled.
     */
    private fun initViewModelInEditMode() {
        this.eventDetails?.let {
            viewModel.id = it.id
            viewModel.parentId = it.parentId.orEmpty()
            previousLat = it.lat
            previousLon = it.lon
            val localIntervals = it.localIntervals
            // Start, end and duration are prefilled only when the event has intervals; the rest of
            // the form is prefilled either way.
            if (!localIntervals.isNullOrEmpty()) {
                val start = localIntervals.first()?.start
                val end = localIntervals.first()?.end

                val startDateTime =
                        Utils.Date.getDateTimeFromDateStr(
                                start.orEmpty(),
                                "MMM dd, yyyy"
                        )
                viewModel.startDate.value = startDateTime.first
                viewModel.startTime.value = startDateTime.second
                // Missing start or end values become empty strings before they are parsed.
                viewModel.endTime = Utils.Date.getTimeFromDateStr(end.orEmpty())
                viewModel.duration.value = Utils.Date.getDuration(
                        start.orEmpty(), end.orEmpty()
                )
            }
            // Runs after the interval fields. It does not touch dates, so the prefilled start, end
            // and duration remain.
            common()
        }
    }

    /**
     * Copies the detail fields into the view model. coverUrl feeds both imageUrl and iconUrl, and
     * lat and lon override the intent's coordinates.
     */
    private fun common() {

        this.eventDetails?.let {

            viewModel.name.value = it.title
            viewModel.imageUrl = it.coverUrl.orEmpty()
            viewModel.type.value = it.type.orEmpty()
            viewModel.subType.value = it.subtype.orEmpty()
            viewModel.admission.value = it.admission.orEmpty()
            viewModel.website.value = it.webLink.orEmpty()
            viewModel.description.value = it.description
            viewModel.iconUrl.value = it.coverUrl.orEmpty()
            viewModel.keywords.value = it.keywords.orEmpty()
            viewModel.lat.value = it.lat
            viewModel.lon.value = it.lon

            viewModel.parentType.value = intent.getStringExtra(KEY_PARENT_TYPE)
                    ?: "eventlocation"
            viewModel.parentTitle.value = intent.getStringExtra(KEY_PARENT_TITLE)
                    ?: ""
        }
    }

    /**
     * Loads the user's xPoints and the user's own map point,
     * warning when the per-user xPoint limit is reached.
     */
    private fun checkLimitXPointsPerUser() {

        // Runs after the xPoint request ends, on success or failure, and adds the user's own map
        // point to userXPointList.
        val getMeOnMap = {

            val username = Preference.getUsername(this)

            val jsonObject = JsonObject().apply { addProperty("name", username.orEmpty()) }
            val jsonBody = RequestUtils.jsonBody(jsonObject.toString())
            val jsonDeserializer = JsonDeserializer<MeOnMapM> { element, type, _ ->
                val accountEle = element?.asJsonObject?.get("account")
                val meonmap = element?.asJsonObject?.get("meonmap")
                meonmap?.asJsonObject?.add("account", accountEle)
                Gson().fromJson<MeOnMapM>(meonmap, type)
            }
            val gson = GsonBuilder().registerTypeAdapter(MeOnMapM::class.java, jsonDeserializer).create()
            val single = Repository.meOnMapApi(gson)
                    .meOnMapByUserName(jsonBody)
                    .compose(RxHelper().singleTransformer())

            val onSuccessGetMeOnMap = { it: MeOnMapM ->
                val meOnMapAsXPoint = XPoint(
                        it.id, it.lat, it.lon, it.name, null, it.businessType, it.subtype,
                        it.subtype, "", "", it.isFeatured, true, null, null
                )
                this.userXPointList?.add(meOnMapAsXPoint)
            }

            val onFailGetMeOnMap = { error: Throwable ->
                Log.e(Constants.GLOBAL_TAG, "$className.checkLimitXPointsPerUser.onFailGetMeOnMap " + error.localizedMessage)
            }
            this.disposables.add(single.subscribe({ onSuccessGetMeOnMap(it) }, { onFailGetMeOnMap(it) }))
        }

        // Each successful load replaces the whole list. The alert appears when the count is at or
        // above max_x_points_per_user, for example 5 points with a limit of 5.
        val onSuccessGetXPoints = { it: List<XPoint> ->

            this.userXPointList = it.toMutableList()

            // max number
            val maxNumber = resources.getInteger(R.integer.max_x_points_per_user)

            if (it.size >= maxNumber) {
                val message = getString(R.string.info_msg_xpoint_creation_limit_v2)
                MessageUtils.showAlert(this, message = message)
            }

            getMeOnMap()
        }

        val onFailGetXPoints = { error: Throwable ->
            Log.e(Constants.GLOBAL_TAG, "$className.checkLimitXPointsPerUser.onFailGetXPoints " + error.localizedMessage)
            getMeOnMap()
        }

        // Without an access token, neither the xPoints nor the user's map point are loaded, and
        // userXPointList stays as it was.
        val accessToken = RequestUtils.getAccessToken(this)
        accessToken?.let {
            val jsonObject = JsonObject()
            val jsonBody = RequestUtils.jsonBody(jsonObject.toString())

            // Parses only the "pageData" element of the response into the list of XPoint.
            val jsonDeserializer = JsonDeserializer<List<XPoint>> { element, type, _ ->
                val pageData = element?.asJsonObject?.get("pageData")
                Gson().fromJson<List<XPoint>>(pageData, type)
            }

            val gson = GsonBuilder().registerTypeAdapter(List::class.java, jsonDeserializer).create()

            val single = Repository.MyArea.createInstance(gson)
                    .loadXPointsOnly(it, jsonBody)
                    .compose(RxHelper().singleTransformer())

            this.disposables.add(single.subscribe({ onSuccessGetXPoints(it) }, { onFailGetXPoints(it) }))
        }
    }

    companion object {
        const val KEY_MODE = "mode"
        const val KEY_COORDINATES = "parent_coordinates"
        const val KEY_PARENT_ID = "parent_id"
        const val KEY_PARENT_TITLE = "parent_title"
        const val KEY_EVENT_DETAILS = "event_details"
        const val KEY_PARENT_TYPE = "parent_type"
        const val keyIsCopyToNew = "key_is_copy_to_new"

        /**
         * Companion state is shared by every instance and outlives the activity. It is written
         * only in edit mode and stays 0.0 until then.
         */
        var previousLat: Double = 0.0
        var previousLon: Double = 0.0
    }
}
