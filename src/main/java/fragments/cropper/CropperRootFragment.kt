/*
 * Hosts a two-step image crop flow in child fragments: an options screen picks an image, then a
 * cropper screen crops it. Both children report back to this fragment through IOptionsResult and
 * ICropperResult, and it relays each outcome to the ICropper listener given to setCropperListener.
 * On success, cancel, failure or a settings request, it first removes both tagged children, then
 * notifies the listener and asks it to clear its back stack. A ratio read from the arguments is
 * passed on to the cropper.
 */
package fragments.cropper

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fragments.BaseFragment
import net.talrolor.xmap.R

class CropperRootFragment : BaseFragment(), IOptionsResult, ICropperResult {


    /**
     * These tags let the child fragment manager find each child again, both after recreation and
     * when clearing.
     */
    private val tagOptionsFragment: String = "tag_options_fragment"
    private val tagCropperFragment: String = "tag_cropper_fragment"

    /**
     * Stays null until setCropperListener is called; while it is null, outcomes are dropped after
     * the children are removed.
     */
    private var cropperListener: ICropper? = null
    private var ratio: Int? = null

    companion object {

        const val keyUri: String = "key_uri"
        const val keyRatio: String = "key_ration"
        const val tagCropper: String = "tag_cropper"
        const val defaultErrorMsg: String = "Fail to crop image"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when there are no arguments at all; with arguments that lack the key, Bundle.getInt
        // gives 0, so ratio becomes 0 and is still forwarded to the cropper.
        ratio = arguments?.getInt(keyRatio)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_cropper_root, container, false)
        return v
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The options screen is the first child; the cropper is added over it once an image is
        // picked. Children restored by the fragment manager are kept and get this listener again.
        val restoredOptions = childFragmentManager.findFragmentByTag(tagOptionsFragment) as? CropperOptionsFragment
        val restoredCropper = childFragmentManager.findFragmentByTag(tagCropperFragment) as? CropperFragment
        restoredOptions?.setListener(this)
        restoredCropper?.setListener(this)
        // If only the cropper was restored, no new options screen is added beneath it.
        if (restoredOptions == null && restoredCropper == null)
            openOptions()
    }


    private fun openOptions() {
        val optionsFragment = CropperOptionsFragment()
        optionsFragment.setListener(this)
        childFragmentManager
                .beginTransaction()
                .add(R.id.container, optionsFragment, tagOptionsFragment)
                .commit()
    }


    private fun openCropper(uri: Uri) {
        val b = Bundle()
        b.putParcelable(keyUri, uri)
        ratio?.let { b.putInt(keyRatio, it) }
        val cropperFragment = CropperFragment()
        cropperFragment.setListener(this)
        cropperFragment.arguments = b
        childFragmentManager
                .beginTransaction()
                .add(R.id.container, cropperFragment, tagCropperFragment)
                .commit()
    }


    /**
     * Outcomes that arrive before this is called are not reported to anyone.
     */
    fun setCropperListener(listener: ICropper) {
        cropperListener = listener
    }

    override fun onSelectedImage(uri: Uri) {
        openCropper(uri)
    }

    override fun showSettings(msg: String) {
        clearRootFragment()
        cropperListener?.showSettings(msg)
        cropperListener?.clearBackStack()
    }

    override fun onCancel() {
        clearRootFragment()
        cropperListener?.onCancel()
        cropperListener?.clearBackStack()
    }


    private fun clearRootFragment() {

        // Each child is removed in its own transaction, and missing children are skipped, so
        // calling this when nothing was added changes nothing.
        var rootShouldRemove: Fragment? = childFragmentManager.findFragmentByTag(tagOptionsFragment)
        if (rootShouldRemove != null)
            childFragmentManager.beginTransaction().remove(rootShouldRemove).commit()


        rootShouldRemove = childFragmentManager.findFragmentByTag(tagCropperFragment)
        if (rootShouldRemove != null)
            childFragmentManager.beginTransaction().remove(rootShouldRemove).commit()
    }


    override fun onFail(error: Throwable) {
        clearRootFragment()
        cropperListener?.onFail(error)
        cropperListener?.clearBackStack()
    }

    override fun onCropSuccess(croppedImgUri: Uri) {
        clearRootFragment()
        cropperListener?.onCropSuccess(croppedImgUri)
        cropperListener?.clearBackStack()
    }


}
