/*
 * Shows received and sent friend requests as two swipeable tabs. onCreate installs the toolbar
 * with an up button, reads the keyFrom extra, attaches a RequestsPageAdapter to the pager and
 * links the TabLayout to that same pager. The tabs are labeled through getPageTitle. Opening the
 * screen also cancels the friend-request summary notification.
 */
package activities

import android.os.Bundle
import android.view.MenuItem
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import fragments.friends.FriendRequestsFragment
import fragments.friends.SentRequestsFragment
import net.talrolor.xmap.R
import services.MessageService

class AllRequestsActivity : ActivityBase() {

    private var from: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_friend_all_requests)

        val toolbar = findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        from = intent.getStringExtra(keyFrom)
        val requestsPageAdapter = RequestsPageAdapter(supportFragmentManager)

        val viewPager = findViewById<ViewPager>(R.id.requests_pager)
        viewPager.adapter = requestsPageAdapter

        // The tab count and labels come from the adapter's getCount and getPageTitle.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.requests_pager))

        // This runs on every creation, so reopening the screen also removes the summary
        // notification.
        clearFriendRequestNotifications()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up button closes this activity rather than starting a parent screen. The
                // call still continues to the superclass.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears the summary notification for friend requests.
     */
    private fun clearFriendRequestNotifications() {
        NotificationManagerCompat.from(this).cancel(MessageService.XMapFriendRequestsSummaryId)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
     * resumed state. The state adapter may destroy off-screen fragments and later rebuild them
     * from saved state.
     */
    private inner class RequestsPageAdapter(fm: FragmentManager):
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Position 0 yields received requests and 1 yields sent requests. A new fragment is built
         * on each call, and the pager keeps the instance it gets.
         */
        override fun getItem(posotion: Int): Fragment {

            return when(posotion) {
                0 -> {
                    FriendRequestsFragment()
                }
                1 -> {
                    SentRequestsFragment()
                }
                else -> {
                    // Unknown positions fall back to the received requests.
                    FriendRequestsFragment()
                }
            }
        }

        /**
         * Titles follow the same positions as getItem. Any other position is labeled with the
         * literal DEFAULT.
         */
        override fun getPageTitle(position: Int): CharSequence {

            return when (position) {
                0 -> {
                    resources.getString(R.string.tab_received_title)
                }
                1 -> {
                    resources.getString(R.string.tab_sent_title)
                }
                else -> ("DEFAULT")
            }
        }

        override fun getCount(): Int {
            // Fixed at two, so the pager only asks getItem and getPageTitle for positions 0 and 1.
            return 2
        }
    }

    companion object {
        /**
         * Intent extra key that onCreate reads into from.
         */
        const val keyFrom = "from"
    }
}
