/*
 * Runnable that passes its stored URL to the fragment's onVideoWorkSuccess when run.
 */
package zenrolor.fragments.create_new_feature

internal class VideoWorkSuccess(private val fragment: CreateNewFeatureStep1Fragment, private val url: String) : Runnable {
    override fun run() {
        fragment.onVideoWorkSuccess(url)
    }
}
