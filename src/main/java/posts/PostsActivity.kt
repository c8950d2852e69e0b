/*
 * Hosts a posts screen picked from the launching intent: a search fragment when the action extra
 * is SEARCH, otherwise a new-post fragment given an optional post and external video. Fragments
 * live in postsContainer. setFragment swaps them without history, while addFragment stacks them so
 * that back returns to the earlier one. A back press is first offered to the first listed fragment
 * if it implements SupportBackStack. openAuthor ends the screen by handing a user name back to the
 * caller.
 */
package posts

import activities.ActivityBase
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import components.FloatingAction
import contracts.common.SupportBackStack
import entities.data.applications.PointPost
import entities.data.applications.SearchQuery
import fragments.BaseFragment
import net.talrolor.xmap.R

class PostsActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_posts)

        val toolbar: MaterialToolbar = findViewById(net.talrolor.calldoctors.R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Posts"
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val action = intent.getStringExtra(ACTION)

        // A missing action and any value other than SEARCH both fall through to the new-post
        // branch.
        val fragment: BaseFragment = when (action ?: NEW_POST) {
            SEARCH -> {
                // This is asserted non-null, so a SEARCH intent without a QUERY extra crashes
                // here.
                val query: SearchQuery = intent.getParcelableExtra(QUERY)!!
                PostsSearchFragment.newInstance(query)
            }
            else -> {
                val fragment = NewPostFragment()
                val bundle = Bundle()
                val post = intent.getParcelableExtra<PointPost>(POST)
                post?.let {
                    bundle.putParcelable(POST, it)
                }
                FloatingAction.getExternalVideo(intent)?.let {
                    FloatingAction.setExternalVideo(it, bundle)
                    bundle.putParcelable(POST, post)
                }
                fragment.arguments = bundle
                fragment
            }
        }

        setFragment(fragment)
    }

    fun openAuthor(userName: String) {
        val intent = Intent()
        // The caller reads the name under the "username" key of the result intent.
        intent.putExtra("username", userName)
        setResult(RESULT_OK, intent)
        finish()
    }

    fun addFragment(fr: Fragment) {
        supportFragmentManager
                .beginTransaction()
                .add(R.id.postsContainer, fr)
                .addToBackStack(null)
                .commit()
    }

    fun setFragment(fr: Fragment) {

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.postsContainer, fr)
                .commit()
    }

    override fun onBackPressed() {
        val list = supportFragmentManager.fragments

        val current = list.firstOrNull() as? SupportBackStack

        // With no SupportBackStack fragment the default back runs; otherwise canFinish returning
        // false swallows the press.
        if (current == null || current.canFinish())
            super.onBackPressed()
    }


    companion object {
        const val NEW_POST = "newPost"
        const val SEARCH = "search"

        const val ACTION = "action"
        const val QUERY = "query"
        const val POST = "post"

    }
}
