/*
 * Builds the image data for the third save step, with one JSON array entry per slot in order
 * imgPath1 to imgPath5. Each slot first becomes a path, "EMPTY" or "", found by comparing the
 * current view model with viewModelOld. Each entry that names an existing file is then replaced by
 * its base64 text.
 */
package eltavex.fragments.create

import com.google.gson.JsonArray

import java.io.File

import media.utils.MediaUtils

/*
Encodes images to base64. A removed image is sent as "EMPTY",
 an unchanged one as an empty string.
 */
internal class EncodeImages(private val main: MeOnMapEditMain) : () -> Pair<String, JsonArray> {

    override fun invoke(): Pair<String, JsonArray> {
        var coverBase64 = ""
        val imagesBase64 = JsonArray()
        val imagesPath = ArrayList<String>()

        // A path that differs from the saved one is sent. A null path becomes "EMPTY" and an
        // unchanged one becomes "". If viewModel itself is null, every slot becomes "EMPTY".
        if (main.viewModel?.imgPath1 != null && main.viewModel?.imgPath1 != main.viewModelOld?.imgPath1)
            imagesPath.add(main.viewModel!!.imgPath1!!)
        else if (main.viewModel?.imgPath1 == null)
            imagesPath.add("EMPTY")
        else imagesPath.add("")

        if (main.viewModel?.imgPath2 != null && main.viewModel?.imgPath2 != main.viewModelOld?.imgPath2)
            imagesPath.add(main.viewModel!!.imgPath2!!)
        else if (main.viewModel?.imgPath2 == null)
            imagesPath.add("EMPTY")
        else imagesPath.add("")

        if (main.viewModel?.imgPath3 != null && main.viewModel?.imgPath3 != main.viewModelOld?.imgPath3)
            imagesPath.add(main.viewModel!!.imgPath3!!)
        else if (main.viewModel?.imgPath3 == null)
        imagesPath.add("EMPTY")
        else
            imagesPath.add("")

        if (main.viewModel?.imgPath4 != null && main.viewModel?.imgPath4 != main.viewModelOld?.imgPath4)
            imagesPath.add(main.viewModel!!.imgPath4!!)
        else if (main.viewModel?.imgPath4 == null)
            imagesPath.add("EMPTY")
        else imagesPath.add("")

        if (main.viewModel?.imgPath5 != null && main.viewModel?.imgPath5 != main.viewModelOld?.imgPath5)
            imagesPath.add(main.viewModel!!.imgPath5!!)
        else if (main.viewModel?.imgPath5 == null)
            imagesPath.add("EMPTY")
        else imagesPath.add("")

        // SaveStepThree counts the current paths as sent once the save succeeds, so a failed save
        // sends the changed images again.

        for (path in imagesPath)
            // Entries that name no existing file go into the array as they are, including a
            // changed path whose file is gone.
            if (!File(path).exists()) {
                imagesBase64.add(path)
            }
            else {
                val base64 = MediaUtils.getBase64FromPath(path)
                if (base64 != null) {
                    imagesBase64.add(base64)
                } else {
                    // A file that cannot be encoded still fills its slot, so the array always
                    // holds five entries.
                    imagesBase64.add("")
                }
            }

        // The first value stays the empty string it started as, and SaveStepThree reads only the
        // array.
        return Pair(coverBase64, imagesBase64)
    }
}
