/*
 * Shows the signed-in user's name, a secondary line and a round profile picture, and lets the user
 * replace or remove that picture. Tapping the picture opens a choice dialog. A camera or gallery
 * pick goes through a headless media fragment and then a 1:1 cropper fragment. The cropped file is
 * then copied into a private "logo" file and uploaded as multipart form data. That "logo" file in
 * filesDir is the shared state: while it exists it is shown instead of the stored URL, and it is
 * deleted when an upload fails or a delete succeeds. Network calls are Rx singles kept in one
 * CompositeDisposable that onDestroy disposes, and the progress bar's visibility serves as the
 * busy flag checked on back press.
 */
package activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject

import constants.Constants

import extensions.getRealPath

import fragments.cropper.CropperFragment
import fragments.cropper.CropperRatio
import fragments.cropper.ICropperResult

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder

import media.fragments.MediaFragment
import media.fragments.MediaListener

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

class EditProfileActivity : ActivityBase(), ICropperResult, MediaListener{
    /**
     * URL returned by the last accepted upload; reset to null after a failed upload and to empty
     * after a delete.
     */
    private var urlUpload: String? = null
    private val tagCropper = "tag_cropper"
    private val tagMedia = "tag_media"
    private var primaryText: String = ""
    private var secondaryText: String = ""
    /**
     * Stored logo URL, replaced by the uploaded URL on success; when empty, the picture dialog
     * offers no delete item.
     */
    private var profileImage: String = ""
    private val disposables = CompositeDisposable()
    var accessToken: String = ""
    /**
     * Username whose first character is drawn behind the picture and passed to the oval
     * placeholder and error drawable.
     */
    private var userNameForImage: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        accessToken = Preference.getAccessToken(this) ?: ""
        Preference.getUser(this)?.let { user ->
            userNameForImage = user.username
            // Full name when both names are non-empty, otherwise whichever name is non-empty,
            // otherwise the username; for example firstName "Ann" with a null lastName gives
            // "Ann".
            primaryText = if (user.firstName.isNullOrEmpty().not()) {
                if (user.lastName.isNullOrEmpty().not()) {
                    getString(R.string.combine_two_words, user.firstName, user.lastName)
                } else {
                    user.firstName!!
                }
            } else {
                if (user.lastName.isNullOrEmpty().not()) {
                    user.lastName!!
                } else {
                    user.username
                }
            }
            // This compares text, not branches, so a first name equal to the username also shows
            // the email; otherwise the username is formatted through a string resource.
            if (primaryText == user.username) {
                secondaryText = user.email ?: ""
            } else {
                secondaryText = getString(R.string.prison,user.username)
            }
            profileImage = user.logoUrl ?: ""
        }
        // With save false this only displays, preferring an existing local logo file over the
        // stored URL.
        updateProfileImage(profileImage, false)
        findViewById<MaterialTextView>(R.id.text_primary).text = primaryText
        findViewById<MaterialTextView>(R.id.text_secondary).text = secondaryText
        // Opens an external web page through ACTION_VIEW, passing the access token as a query
        // parameter and the URL-encoded redirect target.
        findViewById<View>(R.id.view_my_app_net_id).setOnClickListener {
            val urlToGo = URLEncoder.encode("https://id.provider.example/profile", "utf-8")
            val openAppNetUrl = "https://id.provider.example/identity/wv/auth?token=$accessToken&redirecturl=$urlToGo"
            val urlIntent = Intent(Intent.ACTION_VIEW)
            urlIntent.data = Uri.parse(openAppNetUrl)
            startActivity(urlIntent)
        }
        findViewById<AppCompatImageView>(R.id.profile_image).setOnClickListener {
            showPictureDialog()

        }
    }

    private fun showPictureDialog() {
        val pictureDialog = MaterialAlertDialogBuilder(this)
        pictureDialog.apply {
            setTitle(R.string.profile_title_photo)
        }
        // The click handler maps indices 0, 1 and 2 to camera, gallery and delete, so index 2 can
        // only arrive when the three-item list was shown.
        val pictureDialogItems = if(profileImage.isEmpty()) {
            arrayOf(resources.getString(R.string.profile_camera),
                    resources.getString(R.string.profile_photo_library))
        }
        else {
            arrayOf(resources.getString(R.string.profile_camera),
                    resources.getString(R.string.profile_photo_library),
                    resources.getString(R.string.profile_photo_delete))
        }
        pictureDialog.setItems(pictureDialogItems)
        { dialog, which ->
            when (which) {
                0 -> takePhotoFromCamera()
                1 -> choosePhotoFromGallery()
                2 -> deletePhoto()
            }
        }
        pictureDialog.show()
    }


    private fun deletePhoto() {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val repository = Repository.MyArea.getInstance()
        // The delete request carries an empty JSON object as its body.
        val body = RequestBody.create(MediaType.parse("application/json"), JsonObject().toString())
        // The success callback does nothing; the progress bar is hidden and state is cleared only
        // in deleteProfileImageError.
        val disposable = repository.deleteProfileImage(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { response ->
                    deleteProfileImageSuccess(response)
                },
                { error ->
                    deleteProfileImageError(error)
                }
            )
        disposables.add(disposable)

    }

    private fun deleteProfileImageSuccess(response: Void) {

    }

    private fun deleteProfileImageError(error: Throwable) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        // An empty response ends up here as NoSuchElementException and counts as a successful delete
        if(error is NoSuchElementException) {
            // The local copy must go because updateProfileImage shows that file in preference to
            // the URL, so the removed picture would otherwise stay visible.
            File(filesDir, "logo").delete()
            Toast.makeText(this,"Image profile delete successfully",Toast.LENGTH_LONG).show()
            val user = Preference.getUser(this)
            urlUpload = ""
            user?.logoUrl = ""
            profileImage = ""
            updateProfileImage("", false)
            // Saving the user with an empty logoUrl makes the next onCreate show no picture as
            // well.
            Preference.setUser(this,user)
        }
        else {
            Toast.makeText(this,"Image profile delete error",Toast.LENGTH_LONG).show()
        }
    }

    private fun choosePhotoFromGallery() {
        // Both sources use the same media fragment and differ only in the type number passed as
        // its argument.
        pushMediaFragment(media.models.MediaType.GALLERY_ONLY_IMAGES)
    }

    private fun takePhotoFromCamera() {
        pushMediaFragment(media.models.MediaType.PHOTO)
    }

    private fun removeCropper() {
        // Lookup by tag makes this a no-op when the cropper is already gone.
        supportFragmentManager.findFragmentByTag(tagCropper)?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
    }

    override fun onCropSuccess(croppedImgUri: Uri) {
        // If the URI cannot be resolved to a file path, nothing is uploaded or shown, but the
        // cropper is still closed.
        val realPath = croppedImgUri.getRealPath(applicationContext)
        realPath?.let {
            // The upload reads the cropped file itself, while the save call copies it into "logo"
            // on a background thread and then displays it, so the new picture appears before the
            // server answers.
            uploadImage(it)
            updateProfileImage(it, true)
        }
        removeCropper()
    }

    /**
     * Failure and cancel both just close the cropper, leaving the current picture unchanged.
     */
    override fun onFail(error: Throwable) {
        removeCropper()
    }

    override fun onCancel() {
        removeCropper()
    }

    private fun openCropper(fileUri: Uri) {
        val bundle = Bundle()
        bundle.putParcelable("key_uri", fileUri)
        bundle.putInt("key_ration", CropperRatio.RATIO_1_1.number)
        val cropperFragment =  fragments.cropper.CropperFragment().also {
            it.setListener(this)
            it.arguments = bundle
        }
        // The cropper goes on the back stack so that onBackPressed can pop it instead of closing
        // the screen.
        supportFragmentManager.beginTransaction()
            .add(R.id.container, cropperFragment,tagCropper)
            .addToBackStack(null)
            .commit()
    }

    override fun onPhotoWorkSuccess(pathAndUri: Pair<String, Uri>) {
        // Only the URI of the photo result is used; the path is ignored.
        openCropper(pathAndUri.second)
    }

    override fun onGalleryWorkSuccess(uri: Uri) {
        openCropper(uri)
    }

    override fun showSettings(msg: String) {

    }

    override fun onMediaWorkFail(msg: String) {

    }

    override fun clearFragmentManager() {
        // The media fragment calls this once it has finished, so the host removes it by tag.
        removeMediaFragment()
    }

    private fun pushMediaFragment(mediaType: media.models.MediaType) {
        MediaFragment().let {
            it.setMediaListener(this)
            it.arguments = Bundle().apply {
                putInt("key_media_type", mediaType.number)
            }
            // Added with a tag and no container view, so it has no layout slot, and it is not put
            // on the back stack.
            supportFragmentManager.beginTransaction()
                .add(it, tagMedia)
                .commit()
        }
    }
    private fun removeMediaFragment() {
        supportFragmentManager.findFragmentByTag(tagMedia)?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
    }
    private fun uploadImage(filePath: String) {
        val file = File(filePath)
        // A missing file is only logged; the method returns before the progress bar is shown.
        if (file.exists().not()) {
            Log.e(Constants.GLOBAL_TAG, "FileUtil.uploadFileSync [Error] file to upload doesn't exist from path: $filePath")
            return
        }
        val fileRequestBody = RequestBody.create(MediaType.parse("image/*"), file)
        // The server receives the image under the form field name "upload" with the file's own
        // name.
        val part = MultipartBody.Part.createFormData("upload", file.name, fileRequestBody)
        val repository = Repository.MyArea.getInstance()
        val disposable = repository.uploadProfileImage(part)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { response ->
                    onUploadUserImageSuccess(response)
                },
                { error ->
                    onError(error)
                }
            )
        disposables.add(disposable)
        // Both the success and error callbacks hide the bar again, which also releases the
        // back-press lock.
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun onUploadUserImageSuccess(response: ResponseBody) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        // Only a body with "status" equal to "success" is accepted, and only then is "url" read; a
        // missing status or any other value falls through to the failure handling below.
        val responseObject = Gson().fromJson(response.string(), JsonObject::class.java)
        if (responseObject.has("status")) {
            if (responseObject["status"].asString == "success") {
                showMessage("Logo was uploaded successfully")
                urlUpload = responseObject["url"].asString
                profileImage = urlUpload!!
                val user = Preference.getUser(this)
                // The new URL is saved in the stored user so it survives a restart.
                user?.logoUrl = urlUpload!!
                Preference.setUser(this,user)
                return
            }
        }
        urlUpload = null
        // profileImage was not changed on failure, so removing the local copy makes the display
        // fall back to the previous URL.
        File(filesDir, "logo").delete()
        updateProfileImage(profileImage, false)
        showMessage("An error occurred while loading the logo")
    }

    /**
     * A transport or parsing error gets the same recovery as a rejected upload.
     */
    private fun onError(error: Throwable) {
        error.printStackTrace()
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        urlUpload = null
        File(filesDir, "logo").delete()
        updateProfileImage(profileImage, false)
        showMessage("An error occurred while loading the logo")
    }

    fun updateProfileImage(profileImage: String,save:Boolean) {
        val character = findViewById<MaterialTextView>(R.id.character_on_center)
        // The first character of the username is shown as text behind the picture.
        character?.text = userNameForImage[0].toString()
        if(save) {
            // Copy the image into app storage as the local logo, then show it
            Thread {
                try {
                    val internalPathImage = File(filesDir, "logo")
                    // Delete and recreate so the write starts from an empty file; the whole source
                    // is read into memory and written in one call.
                    internalPathImage.delete()
                    internalPathImage.createNewFile()
                    FileInputStream(profileImage).use { input ->
                        val bytes = input.readBytes()
                        FileOutputStream(internalPathImage).use {
                            it.write(bytes)
                        }
                    }
                    runOnUiThread {
                        // Views may only be touched on the main thread; this second call, with
                        // save false, loads the file just written.
                        updateProfileImage(profileImage, false)
                    }
                }
                catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }.start()
        }
        else {
            val file = File(filesDir, "logo")
            // The local file wins over the remote URL; for example, right after a crop the copied
            // file is shown even though profileImage still holds the old URL.
            val path = if(file.exists()) file.toString() else profileImage
            val requestListener = object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // Returning false in both callbacks lets Glide go on to set the error drawable
                    // or the loaded image; the listener only toggles the initial letter, visible
                    // on failure and hidden on success.
                    findViewById<MaterialTextView>(R.id.character_on_center)?.visibility = View.VISIBLE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    findViewById<MaterialTextView>(R.id.character_on_center)?.visibility = View.INVISIBLE
                    return false
                }

            }
            // Both caches are skipped so a rewritten "logo" file at the same path is loaded again
            // rather than served from cache.
            val options = RequestOptions.circleCropTransform()
                .placeholder(Utils.generateOvalDrawable(userNameForImage))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
            Glide.with(this)
                .load(path)
                .error(Utils.generateOvalDrawable(userNameForImage))
                .apply(options)
                .listener(requestListener)
                .into(findViewById<AppCompatImageView>(R.id.profile_image))
        }
    }

    override fun onBackPressed() {
        // With more than one fragment attached, back pops the fragment back stack, where the
        // cropper sits, instead of leaving the screen.
        if(this.supportFragmentManager.fragments.size > 1) {
            this.supportFragmentManager.popBackStack()
        }
        else {
            // While an upload or delete is in flight the progress bar is visible, and leaving is
            // refused with a message.
            if(findViewById<ContentLoadingProgressBar>(R.id.progressBar).isVisible) {
                showMessage("Wait for the download to finish")
            }
            else {
                super.onBackPressed()
                finish()
            }
        }

    }
}
