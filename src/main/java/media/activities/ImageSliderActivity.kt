/*
 * Opens an image slider from intent extras, passing the image list, start position and saving flag
 * to ImageSliderFragment. Missing extras fall back to an empty list, position 0 and false.
 */
package media.activities

import activities.ActivityBase
import android.os.Bundle
import media.fragments.ImageSliderFragment

class ImageSliderActivity : ActivityBase() {
    companion object {
        const val keyImagesArray = "images"
        const val keyShouldHideIndicator = "shouldHideIndicator"
        const val keyIsSavingMode = "isSavingMode"
        const val keyImagePosition = "imagePosition"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val images = intent?.getStringArrayListExtra(keyImagesArray) ?: run { arrayListOf() }
        val isSavingMode = intent?.getBooleanExtra(keyIsSavingMode, false) ?: false
        val position = intent?.getIntExtra(keyImagePosition, 0) ?: 0
        val fragment = ImageSliderFragment.newInstance(images, position,isSavingMode)
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one it already holds, and adding again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
