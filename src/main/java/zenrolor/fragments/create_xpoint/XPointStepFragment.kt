/*
 * Serves as the base for the steps of a create/edit flow. Each subclass supplies a container id
 * and a class name, may name a raw JSON resource, and implements saveStep. In onCreate, the
 * resource's string list is loaded through Rx and handed to onResourceTypeLoadSuccess.
 * onNextButtonClicked validates the step and copies its data into the activity-scoped
 * CreateEditXPointVM, then asks to save in edit mode, opens login, saves through the activity, or
 * moves to the next page. toggleProgress overlays a LoadingPageFragment in the child container and
 * reports loading changes to the listener, while all Rx subscriptions share one
 * CompositeDisposable.
 */
package zenrolor.fragments.create_xpoint

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import authentication.signin.AuthenticationActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import constants.Constants
import core.MyArea
import fragments.BaseFragment
import fragments.cropper.CropperRatio
import fragments.cropper.CropperRootFragment
import fragments.cropper.ICropper
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import net.talrolor.xmap.R
import utils.MessageUtils
import utils.RxHelper
import zenrolor.enums.LoadPage
import zenrolor.fragments.LoadingPageFragment
import zenrolor.fragments.StepBaseFragment
import zenrolor.interfaces.IXPointFragments
import zenrolor.models.UploadApkException
import zenrolor.view_models.CreateEditXPointVM

abstract class XPointStepFragment : StepBaseFragment() {
    /**
     * Tag given to the cropper fragment that openCropper adds to the activity's fragment manager.
     */
    val tagCropper: String = "tag_cropper"
    abstract var className: String
    /**
     * Holds the subscription from loadTypesList; clear() in onDestroyView disposes it but keeps
     * the container usable for later adds.
     */
    val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Assigned in onCreate with the activity as owner, so every step hosted by one activity shares
     * the same instance; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: CreateEditXPointVM
    /**
     * Child container where toggleProgress looks for, adds, shows and hides the loading fragment.
     */
    abstract var containerId: Int
    /**
     * A non-null raw resource id makes onCreate parse a JSON string array from it; null skips
     * loading entirely.
     */
    open fun getTypeResourceId(): Int? = null
    /**
     * Non-null only when the attached context implements IXPointFragments; otherwise every call
     * through it is skipped.
     */
    var xPointFragmentsListener: IXPointFragments? = null
    private var isPageInLoadingState: Boolean = false
    fun isPageInLoadingState() : Boolean {
        return isPageInLoadingState
    }
    /**
     * Only a switch to false notifies the listener, so each hide of the progress reports a
     * finished load, even if the state was already false.
     */
    fun setPageInLoadingState(value: Boolean) {
        isPageInLoadingState = value
        if(!value) {
            xPointFragmentsListener?.onLoadingStepFinished()
        }
    }
    /**
     * Saves this step; does nothing by default.
     * */
    open suspend fun stepSave() {}

    abstract fun saveStep()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? gives null instead of throwing when the context is not an IXPointFragments.
        xPointFragmentsListener = context as? IXPointFragments
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadTypesList(getTypeResourceId(), ::onResourceTypeLoadSuccess)
        // Throws when the fragment has no activity; using the activity as owner is what shares the
        // view model across steps.
        viewModel = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity")).get(CreateEditXPointVM::class.java)
    }

    open fun onResourceTypeLoadSuccess(result: ArrayList<String>) {}

    override fun onDestroyView() {
        // Clearing before super stops pending load callbacks from reaching a fragment whose view
        // is gone.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * onSuccess receives the cropped image URI; failures go to showMessage and settings prompts to
     * this fragment's showSettings.
     */
    fun openCropper(cropperRatio: CropperRatio, onSuccess: (Uri) -> Unit) {
        val cropperListener = object : ICropper {
            override fun onCancel() {

            }

            override fun clearBackStack() {
                // Pops the top entry of the activity back stack, which is the cropper transaction
                // while it is still on top.
                activity?.supportFragmentManager?.popBackStack()
            }

            override fun onCropSuccess(croppedImgUri: Uri) {
                onSuccess(croppedImgUri)
            }

            override fun onFail(error: Throwable) {
                showMessage(error)
            }

            override fun showSettings(msg: String) {
                this@XPointStepFragment.showSettings(msg, null)
            }
        }
        val frg = CropperRootFragment()
        val arguments = Bundle()
        arguments.putInt("key_ration", cropperRatio.number)
        frg.arguments = arguments

        frg.setCropperListener(cropperListener)

        activity?.let {
            val fragmentManager: FragmentManager = it.supportFragmentManager
            // Added over android.R.id.content so it covers the whole activity; addToBackStack lets
            // back or clearBackStack remove it. Nothing is shown when activity is null.
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, frg, tagCropper)
                    .addToBackStack(null)
                    .commit()
        }
    }

    override fun onError(error: Throwable) {
        // Hidden first so an error never leaves the loading overlay on screen.
        toggleProgress(LoadPage.HIDE_PROGRESS)
        error.printStackTrace()
        if (error is UploadApkException) {
            showMessage(R.string.short_fail_upload_apk)
        } else {
            super.onError(error)
        }
    }

    override fun onNextButtonClicked() {
        // Invalid data stops here; addInfoToViewModel runs before every branch, so saving or the
        // next page sees this step's values.
        if (validData()) {
            addInfoToViewModel()
            if (viewModel.isEditing) {
                //in edit mode we only should save just the current status(thusPage)
                if (xPointFragmentsListener?.checkShouldSaveChanges(stepType) == true || shouldSaveChanges()) {
                    // The dialog appears when either the activity or this step reports changes;
                    // otherwise next does nothing in edit mode.
                    showShouldSaveMsg()
                }
            } else {
                //in create mode we should go to next state
                //(if the next state is last state(and last
                //state is not logged in user. show login form
                //for it))
                if (this.isLastPage && !MyArea.isAuthenticated()) {
                    showLoginForm()
                } else if (this.isLastPage && MyArea.isAuthenticated()) {
                    // On the last page with a signed-in user, the host activity saves, and only if
                    // it implements IXPointFragments.
                    if (activity is IXPointFragments) {
                        (activity as IXPointFragments).save()
                    }
                } else {
                    xPointFragmentsListener?.goToNextPage()
                }
            }
        }
    }

    private fun showShouldSaveMsg() {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                // Positive saves the step; any other button only dismisses.
                DialogInterface.BUTTON_POSITIVE -> saveStep()
                else -> {
                    dialog.dismiss()
                    Unit
                }
            }
        }
        context?.let {
            MessageUtils.showAlert(it, message = getString(R.string.edit_message_text),
                    negBtnId = R.string.close, onClickListener = listener)
        }
    }

    private fun showLoginForm() {
        activity?.let {
            // 1010: login request code, handled by the activity
            it.startActivityForResult(Intent(it, AuthenticationActivity::class.java), 1010)
        }
    }

    fun toggleProgress(action: LoadPage, title: String = "", progress: Int = 0, indeterminate:Boolean = true) {
        // Whatever sits in the container picks the case. For example, the first SHOW_PROGRESS adds
        // a loading fragment, HIDE_PROGRESS hides it, and the next SHOW_PROGRESS shows it again
        // with the new title and type.
        val fragment = childFragmentManager.findFragmentById(containerId)
        when (action) {
            LoadPage.SHOW_PROGRESS -> {
                // If the container holds some other fragment, SHOW_PROGRESS changes nothing.
                if (fragment == null) {
                    val progressFragment = LoadingPageFragment().apply {
                        val arguments = Bundle()
                        arguments.putBoolean("key_is_indeterminate", indeterminate)
                        arguments.putString("key_title", title)
                        this.arguments = arguments
                    }
                    setPageInLoadingState(true)
                    childFragmentManager.beginTransaction()
                            .add(containerId, progressFragment)
                            .commit()
                } else if (fragment is LoadingPageFragment) {
                    if (fragment.isHidden) {
                        setPageInLoadingState(true)
                        childFragmentManager.beginTransaction()
                                .show(fragment)
                                .commit()
                    }
                    // Title and indeterminate mode are refreshed even when the fragment is already
                    // visible.
                    fragment.changeTitle(title)
                    fragment.changeType(indeterminate)
                }
            }
            LoadPage.HIDE_PROGRESS -> {
                // return exits toggleProgress, so without a loading fragment the state stays as it
                // was and the listener is not notified.
                if (fragment !is LoadingPageFragment) {
                    return
                }
                setPageInLoadingState(false)
                childFragmentManager.beginTransaction()
                        .hide(fragment)
                        .commit()
            }
            LoadPage.SET_PROGRESS_AT -> {
                if (fragment is LoadingPageFragment) {
                    // The value reaches only an existing loading fragment, unchanged.
                    fragment.setProgress(progress)
                }
            }
            else -> {
            }
        }
    }

    private fun loadTypesList(resourceId: Int?, callback: (result: ArrayList<String>) -> Unit) {
        if (resourceId != null) {
            val rx = Single.fromCallable {
                // The read and the parse happen inside the callable, so a missing resource or bad
                // JSON ends in the error consumer; use closes the reader.
                val inputStream = resources.openRawResource(resourceId)
                val reader = inputStream.bufferedReader()
                val text = reader.use { it.readText() }
                // The TypeToken keeps the generic type, so Gson builds an ArrayList of String.
                Gson().fromJson<ArrayList<String>>(text, object : TypeToken<ArrayList<String>>() {}.type)
            }.compose(RxHelper().singleTransformer())

            disposables.add(rx.subscribe(Consumer {
                callback(it)
            }, Consumer {
                // A failure is only logged and the callback never runs, so the subclass keeps
                // whatever it had.
                Log.e(Constants.GLOBAL_TAG, "${this.className}.loadBusinessTypes.onFailLoad ${it.localizedMessage}")
            }))
        }
    }
}
