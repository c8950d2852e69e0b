/*
 * Manages five photo slots for one step of a form, keeping their paths in a fragment-owned
 * StepThreeViewModel and mirroring them into the activity-scoped MeOnMapViewModel. onCreateView
 * seeds the slots from the shared model, wires tap and delete handlers, and observes the step
 * model so every change is copied back and the delete icons are toggled. Tapping an empty slot
 * opens a 9:16 cropper, and tapping a filled slot opens the full-screen slider. All image changes
 * go through loadImage: a slot's path is written only once Glide reports the image ready, so a
 * failed load leaves the stored path unchanged.
 */
package eltavex.fragments.create

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import extensions.getRealPath

import fragments.cropper.CropperRatio

import eltavex.fragments.MeOnMapBaseFragment
import eltavex.view_models.MeOnMapViewModel
import eltavex.view_models.StepThreeViewModel

import media.activities.ImageSliderActivity

import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.FragmentMeOnMapStepThreeBinding

import utils.MessageUtils

import zenrolor.enums.LoadImageAction

class MeOnMapStepThreeFragment : MeOnMapBaseFragment() {

    var className: String = MeOnMapStepThreeFragment::class.java.simpleName
    /**
     * Obtained from the activity in onCreateView, so it is shared with the other steps hosted by
     * the same activity, and it stays null until then.
     */
    private var meOnMapViewModel: MeOnMapViewModel? = null
    /**
     * Created directly rather than through a provider, so its state lives with this fragment
     * instance; it is also the binding's layout variable.
     */
    private var stepThreeViewModel: StepThreeViewModel? = StepThreeViewModel()

    /**
     * Holds the view id of the last tapped slot, not a 0–4 index, because imageClick stores the id
     * here and the cropper callback later uses it as the target view.
     */
    private var selectedImageIdx = 0

    companion object {
        fun newInstance(): MeOnMapStepThreeFragment {
            return MeOnMapStepThreeFragment()
        }
    }

    /**
     * Returns null when the fragment is not attached to an activity, so there is no view and no
     * listeners are set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.let { act ->
            act.title = resources.getString(R.string.meonmap_photos_details)

            val binding = DataBindingUtil.inflate<ViewDataBinding>(
                inflater, R.layout.fragment_eltavex_step_three, container, false
            ) as FragmentMeOnMapStepThreeBinding
            // Scoping to the activity rather than to this fragment is what lets paths chosen here
            // persist across steps.
            meOnMapViewModel = ViewModelProviders.of(act).get(MeOnMapViewModel::class.java)
            binding.viewModel = stepThreeViewModel

            // init
            stepThreeViewModel?.bind(
                meOnMapViewModel?.imgPath1,
                meOnMapViewModel?.imgPath2,
                meOnMapViewModel?.imgPath3,
                meOnMapViewModel?.imgPath4,
                meOnMapViewModel?.imgPath5
            )

            // Each listener captures its own slot's view id, which later selects the path in
            // imageClick and the view in loadImage.
            binding.imgOne.setOnClickListener(imageClick(binding.imgOne.id))
            binding.imgTwo.setOnClickListener(imageClick(binding.imgTwo.id))
            binding.imgThree.setOnClickListener(imageClick(binding.imgThree.id))
            binding.imgFour.setOnClickListener(imageClick(binding.imgFour.id))
            binding.imgFive.setOnClickListener(imageClick(binding.imgFive.id))

            // Delete buttons pass the matching image view's id, not their own, because loadImage
            // and setImagePath both key on the image ids.
            binding.imgDeleteOne.setOnClickListener(imageDeleteClick(binding.imgOne.id))
            binding.imgDeleteTwo.setOnClickListener(imageDeleteClick(binding.imgTwo.id))
            binding.imgDeleteThree.setOnClickListener(imageDeleteClick(binding.imgThree.id))
            binding.imgDeleteFour.setOnClickListener(imageDeleteClick(binding.imgFour.id))
            binding.imgDeleteFive.setOnClickListener(imageDeleteClick(binding.imgFive.id))

            // mvvm observer
            stepThreeViewModel?.let { vm ->
                vm.observable?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                    // Copies every path back on each change, so the shared model always matches
                    // the slots shown here.
                    meOnMapViewModel?.bindStepThree(it.imgPath1, it.imgPath2, it.imgPath3, it.imgPath4, it.imgPath5)

                    didObserver(it)
                })
            }

            return binding.root
        } ?: return null
    }

    /**
     * Images are loaded here rather than in onCreateView because loadImage looks views up through
     * the fragment's view, which exists only from this point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // images load
        if (stepThreeViewModel?.imgPath1 != null)
            // Stored paths use LOAD_REMOTE, whose ready callback writes the same path back, so the
            // slot's value stays the same.
            loadImage(stepThreeViewModel?.imgPath1, LoadImageAction.LOAD_REMOTE, R.id.img_one)
        if (stepThreeViewModel?.imgPath2 != null)
            loadImage(stepThreeViewModel?.imgPath2, LoadImageAction.LOAD_REMOTE, R.id.img_two)
        if (stepThreeViewModel?.imgPath3 != null)
            loadImage(stepThreeViewModel?.imgPath3, LoadImageAction.LOAD_REMOTE, R.id.img_three)
        if (stepThreeViewModel?.imgPath4 != null)
            loadImage(stepThreeViewModel?.imgPath4, LoadImageAction.LOAD_REMOTE, R.id.img_four)
        if (stepThreeViewModel?.imgPath5 != null)
            loadImage(stepThreeViewModel?.imgPath5, LoadImageAction.LOAD_REMOTE, R.id.img_five)
    }

    // MARK: Utils
    private fun didObserver(item: StepThreeViewModel) {
        // visibilities
        view?.findViewById<AppCompatImageView>(R.id.img_delete_one)?.visibility =
            if (item.imgPath1 != null) View.VISIBLE else View.INVISIBLE
        // The same rule applies to each slot: INVISIBLE keeps the icon's layout space while hiding
        // it when the slot has no path.
        view?.findViewById<AppCompatImageView>(R.id.img_delete_two)?.visibility =
            if (item.imgPath2 != null) View.VISIBLE else View.INVISIBLE
        view?.findViewById<AppCompatImageView>(R.id.img_delete_three)?.visibility =
            if (item.imgPath3 != null) View.VISIBLE else View.INVISIBLE
        view?.findViewById<AppCompatImageView>(R.id.img_delete_four)?.visibility =
            if (item.imgPath4 != null) View.VISIBLE else View.INVISIBLE
        view?.findViewById<AppCompatImageView>(R.id.img_delete_five)?.visibility =
            if (item.imgPath5 != null) View.VISIBLE else View.INVISIBLE
    }

    private fun imageClick(imageId: Int): View.OnClickListener {
        return View.OnClickListener {
            selectedImageIdx = imageId
            // For example, tapping img_three while imgPath3 is null opens the cropper for that
            // slot; once it holds a path, the tap shows that image in the slider instead.
            val imagePath = when (imageId) {
                R.id.img_one -> stepThreeViewModel?.imgPath1
                R.id.img_two -> stepThreeViewModel?.imgPath2
                R.id.img_three -> stepThreeViewModel?.imgPath3
                R.id.img_four -> stepThreeViewModel?.imgPath4
                R.id.img_five -> stepThreeViewModel?.imgPath5
                else -> null
            }

            if (imagePath == null) {
                runCropper()
            } else {
                runSlider(imagePath)
            }
        }
    }

    private fun runSlider(url: String) {
        activity?.let { act ->
            val intent = Intent(act, ImageSliderActivity::class.java)
            // The slider receives a one-item list, which is presumably why its indicator is
            // hidden.
            intent.putExtra("shouldHideIndicator", true)
            intent.putStringArrayListExtra("images", arrayListOf(url))
            startActivity(intent)
        }
    }

    private fun imageDeleteClick(imgDeleteId: Int): View.OnClickListener {
        return View.OnClickListener {
            deleteImage(imgDeleteId)
        }
    }

    private fun deleteImage(imageDeleteId: Int) {
        activity?.let { act ->
            val listener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    when (i) {
                        // Positive answer loads the upload icon into the slot, and the path is
                        // cleared only after that icon is ready; any other button just dismisses.
                        DialogInterface.BUTTON_POSITIVE -> loadImage(null, LoadImageAction.DELETE, imageDeleteId)
                        else -> di.dismiss()
                    }
                }
            }
            val message = getString(R.string.confirmation_delete_image)
            // Only the negative title is given, and the same listener handles both buttons.
            MessageUtils.showAlert(act, message = message, negativeTitle = R.string.cancel, listener = listener)
        }
    }

    // MARK: Controller
    private fun loadImage(url: String?, action: LoadImageAction, selectedId: Int) {
        activity?.let { act ->
            val img = view?.findViewById<AppCompatImageView>(selectedId)

            // The spinner is the placeholder shown while the request is in flight.
            val circularProgressDrawable = CircularProgressDrawable(act)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.setStartEndTrim(0f, 0.75f)
            circularProgressDrawable.start()

            // The error image is the same upload icon used for an emptied slot, so a failed load
            // looks like an empty slot while the old path is kept.
            val options = RequestOptions()
                .placeholder(circularProgressDrawable)
                .error(R.drawable.ic_upload)

            // DELETE ignores url and loads the local upload icon instead.
            val requestBuilder = if (action == LoadImageAction.DELETE) {
                Glide.with(act).load(R.drawable.ic_upload).apply(options)
            } else {
                Glide.with(act).load(url).apply(options)
            }

            requestBuilder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide show the error drawable on the target itself.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // LOAD_LOCAL from the cropper falls into the else branch and stores the
                    // cropped file's path, the same as a remote load.
                    when (action) {
                        LoadImageAction.DELETE -> setImagePath(selectedId, null)
                        LoadImageAction.LOAD_REMOTE -> setImagePath(selectedId, url)
                        else -> setImagePath(selectedId, url)
                    }
                    // Returning false leaves Glide to set the drawable on the view as usual.
                    return false
                }
            })
                .into(img!!)
        }
    }

    /**
     * Setting a path on the step model triggers the observer in onCreateView, which syncs the
     * shared model and the delete icons; ids that match no slot are ignored.
     */
    private fun setImagePath(imgId: Int, path: String?) {
        when (imgId) {
            R.id.img_one -> stepThreeViewModel?.imgPath1 = path
            R.id.img_two -> stepThreeViewModel?.imgPath2 = path
            R.id.img_three -> stepThreeViewModel?.imgPath3 = path
            R.id.img_four -> stepThreeViewModel?.imgPath4 = path
            R.id.img_five -> stepThreeViewModel?.imgPath5 = path
        }
    }

    private fun runCropper() {
        openCropper(CropperRatio.RATIO_9_16) { uri ->
            context?.let { ctx ->
                val path = uri.getRealPath(ctx)
                // The result goes to the slot remembered in selectedImageIdx, since the cropper
                // callback has no other way to know which slot was tapped.
                loadImage(path, LoadImageAction.LOAD_LOCAL, selectedImageIdx)
            }
        }
    }
}
