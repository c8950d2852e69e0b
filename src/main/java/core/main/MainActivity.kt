/*
 * Hosts the app's main screen: MainFragment sits in the R.id.main container, and a navigation
 * drawer's menu and header are rebuilt from the current sign-in state. onCreate adds the fragment,
 * registers a friend-request receiver and, while signed out, a preference listener that fires
 * onSignIn. When the fragment reports readiness through onMainReady, the launch intent is
 * forwarded to it and the startup tasks run three seconds later. Drawer selections open dialogs or
 * activities, or hand fragments to the Main contract. Sign-out runs through confirm, optional
 * backup and progress dialogs, ending in signOutSuccess, which clears authentication and waits for
 * the next sign-in.
 */
package core.main

import activities.ActivityBase
import activities.AllRequestsActivity
import activities.EditProfileActivity
import activities.RecentXSitesActivity
import activities.SettingsActivity
import activities.WithdrawActivity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders

import authentication.SignInListener
import authentication.signin.AuthenticationActivity
import authentication.signout.CreateBackupConfirmDialog
import authentication.signout.SignOutConfirmDialog
import authentication.signout.SignOutListener
import authentication.signout.SignOutProgressDialog

import backup.BackupActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView

import consulting.fragments.ConsultContentFragment

import core.MyArea
import core.main.contracts.LeftNavigation
import core.main.contracts.Main
import core.main.contracts.Root
import core.startup.StartupViewModel

import entities.MainRequestCodes
import entities.data.applications.Balance
import entities.data.common.Invite
import entities.data.common.User

import events.EventsMainFragment

import fragments.friends.InviteFriendDialog

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import eltavex.repository.MeOnMapLocationManager

import net.talrolor.xmap.R

import points.BusinessFragment
import points.HelpRequestFragment
import points.IncidentFragment
import points.MyVirtualStoresFragment
import points.PointOfInterestFragment

import posts.MyPostsBottomFragment

import referral.ReferralAreaFragment

import services.MediaDownloadService
import services.MediaUploadService
import services.MessageService

import shopping.cart.activity.ShoppingCartActivity
import shopping.cart.activity.payment.NewCreditCardActivity
import shopping.cart.fragments.AddFundsDialog

import subscriptions.activity.MySubscriptionActivity

import utils.DynamicDrawableSpan
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

/**
 * The overrides below answer callbacks from the hosted fragment, the drawer and the sign-out
 * dialogs; each call that reaches the fragment goes through the nullable main property.
 */
class MainActivity : ActivityBase(), Root, LeftNavigation, SignOutListener,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the balance subscriptions so that onDestroy can dispose them before the views they
     * write to are gone.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Set only from an invitation result that carries both a user id and a code; onSignIn hands it
     * to the main fragment, and it stays null otherwise.
     */
    private var invite: Invite? = null

    /**
     * Makes only the first onResume forward the chat target from the launch intent; later resumes
     * start the socket without it.
     */
    private var passChatWithOnce: Boolean = true
    private lateinit var startupViewModel: StartupViewModel

    private lateinit var leftNavigationViewModel: LeftNavigationViewModel

    /**
     * Bound by getHeaderViews each time the header is inflated again; fillNavigationView runs in
     * onCreate, so these are set before onResume reads txt_balance.
     */
    private lateinit var txt_balance: MaterialTextView
    private lateinit var addFunds: MaterialTextView
    private lateinit var withdrawFunds: MaterialTextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startupViewModel = ViewModelProviders.of(this).get(StartupViewModel::class.java)
        leftNavigationViewModel = ViewModelProviders.of(this).get(LeftNavigationViewModel::class.java)

        setContentView(R.layout.activity_main)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener(this)

        // The receiver restyles the friend-requests item on each "incrimentFriendRequest"
        // broadcast and is unregistered in onDestroy.
        val intentFilter = IntentFilter()
        intentFilter.addAction("incrimentFriendRequest")
        registerReceiver(receiver, intentFilter)

        // After recreation the fragment manager restores MainFragment itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.main, MainFragment())
                .commit()
        }

        // The listener is only needed while signed out: onSignIn removes it and signOutSuccess
        // adds it again.
        if (!MyArea.isAuthenticated()) {
            Preference.preferences(this@MainActivity).registerOnSharedPreferenceChangeListener(
                signInListener
            )
        }
        // Must run before onResume, because it inflates the header and assigns the lateinit header
        // fields.
        fillNavigationView()
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        // The balance views are hidden for guests, so the request is only made when signed in.
        if (MyArea.isAuthenticated()) {
            updateBalance()
        }

        // The socket service is started on every resume; onDestroy stops it unless the activity is
        // only changing configuration.
        val messageIntent = Intent(this@MainActivity, MessageService::class.java)
        messageIntent.action = "startSocket"

        if (passChatWithOnce) {
            passChatWithOnce = false

            // onNewIntent does not replace the activity's intent, so this always reads the launch
            // intent; its "keyChatWith" extra is passed on as "chatWith".
            if (intent.action == "keyOpenChat") {
                messageIntent.putExtra(
                    "chatWith",
                    intent.getStringExtra("keyChatWith")
                )
            }
        }

        startService(messageIntent)
    }

    /**
     * Later intents are not stored on the activity but handed straight to the main fragment; they
     * are dropped if no fragment is attached.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            main?.onNewIntent(it)
        }
    }

    /**
     * The caller removes the previous header first, so the header inflated here becomes index 0,
     * which the rest of the class reads through getHeaderView(0).
     */
    private fun getHeaderViews() {
        val nav = this@MainActivity.findViewById<NavigationView>(R.id.navigationView)
        val header = nav.inflateHeaderView(R.layout.navigation_header)
        txt_balance = header.findViewById(R.id.txt_balance)
        addFunds = header.findViewById(R.id.addFunds)
        withdrawFunds = header.findViewById(R.id.withdrawFunds)
    }

    /**
     * Uses the window token of the content view, so the keyboard closes whichever view holds
     * focus; called when the drawer opens.
     */
    private fun hideKeyboard() {
        val contentView = findViewById<View>(android.R.id.content)
        val imm = contentView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(contentView.windowToken, 0)
    }

    /**
     * closeDrawer returns false when it had to close an open drawer, so that press ends here. The
     * main fragment can then veto finishing, and a missing fragment does not block it, because
     * null == false is false.
     */
    override fun onBackPressed() {
        if (!closeDrawer()) return
        if (main?.canFinish() == false) return
        finish()
    }

    /**
     * Two separate when blocks are evaluated in turn, one for tool actions and one for content
     * screens; an id not listed in either only closes the drawer.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

        //tools
        when (menuItem.itemId) {
            R.id.addBusiness -> {
                main?.createXPoint()
            }
            R.id.inviteFriendEvent -> {
                InviteFriendDialog().show(supportFragmentManager, null)
            }
            R.id.rateAppEvent -> {
                // Opens the store page built from the application's package name, in whatever app
                // handles ACTION_VIEW.
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${application.packageName}"))
                )
            }
            R.id.register -> {
                authentication("actionSignUpWithUsername")
            }
            net.talrolor.calldoctors.R.id.signIn -> {
                authentication("actionSignInWithUsername")
            }
            R.id.signOut -> {
                SignOutConfirmDialog().show(supportFragmentManager, null)

            }
            R.id.settings -> {
                // Started for a result: an OK from settings makes onActivityResult recreate this
                // activity.
                startActivityForResult(Intent(this, SettingsActivity::class.java), MainRequestCodes.requestCodeSettings)
            }
            R.id.friendRequests -> {
                startActivity(Intent(this, AllRequestsActivity::class.java))
            }
            R.id.my_subscriptions -> MySubscriptionActivity.start(this)
            R.id.shopping_cart -> startActivity(ShoppingCartActivity.startIntent(this))
            R.id.referralArea -> {
                main?.showSecondary(ReferralAreaFragment(), true, null)
            }
        }

        //contents
        when (menuItem.itemId) {
            R.id.myVirtualStores -> {
                main?.showSecondary(MyVirtualStoresFragment(), true, 3)
            }
            R.id.myConsulting -> {
                main?.showSecondary(ConsultContentFragment(), true, null)
            }
            R.id.myEvents -> {
                main?.showSecondary(EventsMainFragment(), true, null)
            }
            R.id.myIncidents -> {
                main?.showSecondary(IncidentFragment(), true, 3)
            }
            R.id.myPoints -> {
                main?.showSecondary(BusinessFragment(), true, 3)
            }
            R.id.myPointOfInterest -> {
                main?.showSecondary(PointOfInterestFragment(), true, 3)
            }
            R.id.myHelpRequests -> {
                main?.showSecondary(HelpRequestFragment(), true, null)
            }
            R.id.myPosts -> {
                main?.showSecondary(MyPostsBottomFragment(), true, null)
            }
            // Passes the main fragment's openChat as the callback the view model invokes, so the
            // item does nothing when no fragment is attached.
            R.id.contactUs -> {
                main?.let {
                    leftNavigationViewModel.contactUs(it::openChat)
                }
            }
            R.id.recentXSites -> {
                val intent = Intent(this@MainActivity, RecentXSitesActivity::class.java)
                startActivity(intent)
            }
        }

        // Returning false tells NavigationView not to show the tapped item as checked.
        closeDrawer()
        return false
    }

    /**
     * Runs once per onMainReady, three seconds later. updateUserInfo rebuilds the drawer through
     * fillNavigationView, and checkForNewVersion hands an update intent to onNewVersionAvailable.
     */
    private fun startup() {
        startupViewModel.refreshToken()
        startupViewModel.sendLogDeviceInfo()
        startupViewModel.updateUserInfo(this::fillNavigationView)
        startupViewModel.checkForNewVersion(this::onNewVersionAvailable)
        startupViewModel.createNotificationChannels()
        startupViewModel.refreshCurrentReseller()
    }

    /**
     * Null when the container holds no fragment or one that does not implement Main; every caller
     * uses a safe call, so such actions are skipped.
     */
    private val main: Main?
        get() = supportFragmentManager.findFragmentById(R.id.main) as? Main


    /**
     * Fetches the balance through the repository's single, caches it in preferences and shows its
     * formatted money text. Errors are swallowed, leaving the previous text in place.
     */
    @SuppressLint("CheckResult")
    private fun updateBalance() {
        Repository.MyArea.getInstance().getBalance().compose(RxHelper().singleTransformer())
            .subscribe(
                { balance: Balance ->
                    Preference.setBalance(this@MainActivity, balance.balance)
                    this@MainActivity.txt_balance.text = balance.getMoney()
                }
                ,
                {
                }
            ).let { disposables.add(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MainRequestCodes.requestCodeSettings -> {
                if (resultCode == Activity.RESULT_OK) {
                    // recreate runs onCreate again with a saved state, so the fragment is not
                    // added twice and the drawer is rebuilt.
                    recreate()
                }
            }
            MainRequestCodes.requestCodeCheckVersion -> {
                // Cancelling the new-version screen closes the app's main screen.
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish()
                }
            }
            MainRequestCodes.requestCodeBackup -> {
                // Whatever the backup screen returns, sign-out continues through the no-backup
                // progress dialog.
                signOutWithoutBackup()
            }
            MainRequestCodes.requestCodeShouldHandleInvite -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        when (data.action) {
                            "openRegisterFromInvite" -> {
                                // Sign-in is opened even when an extra is missing; the invite is
                                // stored only when both are present.
                                val userId = data.getStringExtra("invitationUserId")
                                val inviteCode = data.getStringExtra("invitationCode")
                                if (userId != null && inviteCode != null) {
                                    invite = Invite(userId, inviteCode)
                                }
                                authentication("actionSignInWithUsername")
                            }
                            "addFriendFromInvite" -> {
                                val user = data.getParcelableExtra<Parcelable>("invited_user") as? User
                                user?.let {
                                    // The broadcast is limited to this app's package, so only its
                                    // own receivers get the invited user.
                                    val intent = Intent("addFavourite")
                                    intent.setPackage(packageName)
                                    intent.putExtra("user", it)
                                    sendBroadcast(intent)
                                }
                            }
                        }
                    }
                }
            }
            // A missing user or logo URL is passed on as an empty URL, as in fillNavigationView.
            MainRequestCodes.requestCodeUpdateImageProfile -> {
                updateProfileImage(Preference.getUser(this@MainActivity)?.logoUrl.orEmpty())
            }
        }
    }

    override fun onDestroy() {
        // Disposal comes first so that a late balance result cannot write to a destroyed header.
        disposables.dispose()
        // Stops the socket service that onResume starts on every resume, unless the activity is
        // only being recreated.
        if (!isChangingConfigurations) {
            stopService(Intent(this@MainActivity, MessageService::class.java))
            stopFileUploadService()
        }
        // The listener is removed here too, covering the case where the activity closes while
        // still signed out.
        unregisterReceiver(receiver)
        Preference.preferences(this@MainActivity).unregisterOnSharedPreferenceChangeListener(
            signInListener
        )
        super.onDestroy()
    }


    override fun onMainReady() {
        // Forwards the launch intent once the fragment can handle it, then posts startup three
        // seconds later on the decor view.
        main?.onNewIntent(intent)
        window.decorView.postDelayed({ startup() }, 3000)
    }

    /**
     * Opens the payment settings at a page: 0 enters a credit card (none is stored yet), any other
     * page adds funds to the balance with the stored card.
     */
    fun openWebSettings(page: Int) {
        when (page) {
            // Page 0 starts card entry with its own request code; every other page shows the
            // add-funds dialog.
            0 -> NewCreditCardActivity.start(this, 1011)
            else -> AddFundsDialog().show(supportFragmentManager, "add_funds_dialog")
        }
    }

    override fun openDrawer() {
        // Opens the start drawer only if it is not already open.
        if (!findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) findViewById<DrawerLayout>(
            R.id.drawerLayout
        ).openDrawer(
            GravityCompat.START
        )
    }

    override fun closeDrawer(): Boolean {
        // Returns false when it actually closed the drawer, and true when the drawer was already
        // closed; onBackPressed uses true to mean that nothing was consumed.
        return if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            false
        } else {
            true
        }
    }

    private fun stopFileUploadService() {
        // Sends "action_cancel_all" through startService, so each media service handles the cancel
        // itself instead of simply being stopped.
        startService(Intent("action_cancel_all", null, this@MainActivity, MediaUploadService::class.java))
        startService(Intent("action_cancel_all", null, this@MainActivity, MediaDownloadService::class.java))
    }

    /**
     * Rebuilds the drawer for the current state; called from onCreate, onSignIn, signOutSuccess
     * and the startup user refresh, so it must tolerate repeated calls.
     */
    private fun fillNavigationView() {

        val ratingItem = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.rateAppEvent)
        if (ratingItem != null) {
            val itemTitleRes =
                if (MyArea.applicationPackageName == "net.talrolor.xmap") {
                    R.string.navigation_rate_app
                } else {
                    R.string.navigation_rate_other_app
                }
            ratingItem.title = when (itemTitleRes) {
                R.string.navigation_rate_app -> getString(itemTitleRes, getString(R.string.product_name))
                else -> getString(itemTitleRes)
            }
        }

        // Dropping the old header before inflating a new one keeps exactly one header, so index 0
        // and the lateinit fields refer to the same views.
        findViewById<NavigationView>(R.id.navigationView).removeHeaderView(findViewById<NavigationView>(R.id.navigationView).getHeaderView(0))
        getHeaderViews()

        val signIn = findViewById<NavigationView>(R.id.navigationView).menu.findItem(net.talrolor.calldoctors.R.id.signIn)
        val signOut = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.signOut)
        val register = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.register)
        val addBusiness = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.addBusiness)
        val referralArea = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.referralArea)
        val inviteFriendEvent = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.inviteFriendEvent)
        val friendRequests = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.friendRequests)
        val myPoints = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myPoints)
        val myPointOfInterest = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myPointOfInterest)
        val myVirtualStores = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myVirtualStores)
        val myEvents = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myEvents)
        val myIncident = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myIncidents)
        val myConsulting = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myConsulting)
        val myHelpRequests = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myHelpRequests)
        val contactUs = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.contactUs)
        val myPosts = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.myPosts)
        val myCart = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.shopping_cart)

        // Sign-in and register are shown only to guests; every other listed item only to signed-in
        // users. Each findItem result is used without a null check, so the menu must contain all
        // of them.
        signIn.isVisible = !MyArea.isAuthenticated()
        signOut.isVisible = MyArea.isAuthenticated()
        register.isVisible = !MyArea.isAuthenticated()
        addBusiness.isVisible = MyArea.isAuthenticated()
        referralArea.isVisible = MyArea.isAuthenticated()
        inviteFriendEvent.isVisible = MyArea.isAuthenticated()
        friendRequests.isVisible = MyArea.isAuthenticated()
        myPoints.isVisible = MyArea.isAuthenticated()
        myPointOfInterest.isVisible = MyArea.isAuthenticated()
        myVirtualStores.isVisible = MyArea.isAuthenticated()
        myEvents.isVisible = MyArea.isAuthenticated()
        myIncident.isVisible = MyArea.isAuthenticated()
        myConsulting.isVisible = MyArea.isAuthenticated()
        contactUs.isVisible = MyArea.isAuthenticated()
        myHelpRequests.isVisible = MyArea.isAuthenticated()
        myPosts.isVisible = MyArea.isAuthenticated()
        myCart.isVisible = MyArea.isAuthenticated()

        // These defaults stay in force for a signed-in user with no stored user: empty texts, no
        // edit icon and no image URL.
        var stringFullName = ""
        var stringUserName = ""
        var canEditProfile = false

        var profileImage = ""

        if (MyArea.isAuthenticated()) {
            this.didIncrementFriendRequest()
            this.closeDrawer()
            // Removing before adding keeps repeated rebuilds from attaching the drawer listener
            // more than once.
            findViewById<DrawerLayout>(R.id.drawerLayout).removeDrawerListener(drawerListener)
            findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(drawerListener)
            txt_balance.visibility = View.VISIBLE
            addFunds.visibility = View.VISIBLE
            val user = Preference.getUser(this@MainActivity)
            if (user != null) {
                // Picks the display name; for example, first "Ann" and no last name gives "Ann",
                // both names give the combine_two_words form, and neither gives the username.
                stringFullName = when {
                    user.firstName.isNullOrEmpty() -> when {
                        user.lastName.isNullOrEmpty() -> user.username
                        else -> user.lastName!!
                    }
                    else -> when {
                        user.lastName.isNullOrEmpty() -> user.firstName!!
                        else -> getString(R.string.combine_two_words, user.firstName, user.lastName)
                    }
                }
                // When the name fell back to the username, the second line shows the email (empty
                // if null) instead of repeating the username.
                stringUserName =
                    if (stringFullName == user.username) user.email.orEmpty()
                    else getString(R.string.prison, user.username)
                canEditProfile = true

                profileImage = user.logoUrl.orEmpty()
            }

            // Location updates are started each time the drawer is filled for a signed-in user.
            MeOnMapLocationManager.onStartLocationUpdateApplication(this)
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).removeDrawerListener(drawerListener)
            txt_balance.visibility = View.GONE
            addFunds.visibility = View.GONE
            withdrawFunds.visibility = View.GONE
            // Guests see the product-name title and the fixed username text instead of user
            // details.
            stringFullName = getString(R.string.navigation_full_name, getString(R.string.product_name))
            stringUserName = getString(R.string.navigation_username)
        }

        val navigationHeader = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        val fullName = navigationHeader.findViewById<MaterialTextView>(R.id.fullName)
        fullName.text = stringFullName
        val username = navigationHeader.findViewById<MaterialTextView>(net.talrolor.calldoctors.R.id.username)
        username.text = stringUserName

        updateProfileImage(profileImage)

        // The header is new on every rebuild, so its click listeners must be attached again each
        // time.
        navigationHeader.findViewById<View>(R.id.addFunds).setOnClickListener {
            val funds = AddFundsDialog()
            funds.show(supportFragmentManager, "add_funds_dialog")
        }

        navigationHeader.findViewById<View>(R.id.withdrawFunds).setOnClickListener {
            startActivity(Intent(this, WithdrawActivity::class.java))
        }

        val editProfile = navigationHeader.findViewById<AppCompatImageView>(R.id.profile_edit_event)
        if (canEditProfile) {
            editProfile.visibility = View.VISIBLE
            editProfile.setOnClickListener {
                // The result returns under requestCodeUpdateImageProfile, which reloads the header
                // image from the stored user.
                startActivityForResult(
                    Intent(it.context, EditProfileActivity::class.java),
                    MainRequestCodes.requestCodeUpdateImageProfile
                )
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            }
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the header layout.
            editProfile.visibility = View.INVISIBLE
        }
    }

    private fun onNewVersionAvailable(intent: Intent) {
        // A cancelled result for this request code finishes the activity in onActivityResult.
        startActivityForResult(
            intent,
            MainRequestCodes.requestCodeCheckVersion
        )
    }

    /**
     * Shows the user's initial over a placeholder while the logo loads; when the user or the URL
     * is null, both views are hidden instead.
     */
    private fun updateProfileImage(profileImage: String?) {

        val navigationHeader = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        val profileImageView = navigationHeader.findViewById<AppCompatImageView>(R.id.logo)
        val usernameView = navigationHeader.findViewById<MaterialTextView>(net.talrolor.calldoctors.R.id.character_on_center)

        val user = Preference.getUser(this)
        if (user != null && profileImage != null) {
            // Reads the "logo" file from the app's private files directory.
            val logo = File(filesDir, "logo")

            // A locally stored logo takes precedence over the remote one
            val url = if (logo.exists()) logo.toString() else profileImage
            val username = user.username
            profileImageView.visibility = View.VISIBLE
            usernameView.visibility = View.VISIBLE
            // The first character of the username is shown until the image arrives.
            usernameView.text = username[0].toString()

            // Circle crop with an oval placeholder generated from the username; disk and memory
            // caches are skipped, so a logo changed at the same path or URL is loaded again.
            val options = RequestOptions
                .circleCropTransform()
                .placeholder(Utils.generateOvalDrawable(username))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)


            // Loading through the application context ties the request to the application rather
            // than to this activity's lifecycle.
            Glide.with(applicationContext)
                .load(url)
                .apply(options)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // On failure the initial letter stays visible; returning false lets Glide
                        // carry on with its own failure handling.
                        usernameView?.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Once the image is ready the letter is cleared and hidden; returning
                        // false lets Glide set the drawable into the view.
                        usernameView?.text = ""
                        usernameView?.visibility = View.INVISIBLE
                        return false
                    }


                })
                .into(profileImageView)
        } else {
            profileImageView.visibility = View.INVISIBLE
            usernameView.text = ""
            usernameView.visibility = View.INVISIBLE
        }
    }

    /**
     * Edits menu item style for prompting user to check for received friend requests.
     */
    private fun didIncrementFriendRequest() {
        val menu = findViewById<NavigationView>(R.id.navigationView).menu
        val friendRequests: MenuItem? = menu.findItem(R.id.friendRequests)

        if (friendRequests != null) {
            // The title is rebuilt from the plain string on each call, so repeated broadcasts
            // never stack more than one badge.
            val builder: SpannableStringBuilder = SpannableStringBuilder.valueOf(getString(R.string.navigation_see_requests))

            if (Preference.getFriendRequestCount(this) > 0) {
                val start = builder.length
                builder.append("  ")
                // Two spaces are appended and the drawable span covers only the second one; for a
                // 12-character title, start is 12, the span runs from 13 to 14 and space 12 stays
                // as a gap.
                val end = start + 2
                builder.setSpan(DynamicDrawableSpan(this, R.drawable.ic_mode_circle_white_24_1), start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            friendRequests.title = builder
        }

    }

    /**
     * Triggered by signInListener when preferences change. It rebuilds the drawer, registers the
     * push token, passes any pending invite to the fragment and then stops listening, so later
     * preference writes do not run it again.
     */
    fun onSignIn() {
        fillNavigationView()
        startupViewModel.registerFCMToken()
        main?.onSignIn(invite)
        Preference.preferences(this@MainActivity).unregisterOnSharedPreferenceChangeListener(
            signInListener
        )

    }

    /**
     * This activity starts the socket service itself in onResume, where it can add the chat
     * target.
     */
    override fun startSocketInResume() = false


    /**
     * Only the opened event is used: it tells the main fragment and hides the keyboard. The
     * listener is attached only while signed in.
     */
    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        }

        override fun onDrawerClosed(drawerView: View) {
        }

        override fun onDrawerOpened(drawerView: View) {
            main?.onDrawerOpened()
            hideKeyboard()
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action reaching this receiver is ignored.
            when (intent?.action) {
                "incrimentFriendRequest" -> {
                    didIncrementFriendRequest()
                }
            }
        }
    }

    /**
     * The action string selects the sign-in or sign-up mode. Completion is picked up through
     * signInListener, since onActivityResult has no branch for requestCodeAuthentication.
     */
    private fun authentication(action: String) {
        val intent = Intent(this, AuthenticationActivity::class.java)
        intent.action = action
        startActivityForResult(intent, MainRequestCodes.requestCodeAuthentication)
    }

    override fun onSignOutConfirmed() {
        // Confirmed sign-out starts the progress dialog with true; the no-backup path below passes
        // false.
        SignOutProgressDialog.newInstance(true).show(supportFragmentManager, null)
    }

    override fun signOutOnUnsavedDataAvailable() {
        // Offers a backup before signing out when unsaved data exists; the dialog answers through
        // signOutWithBackup or signOutWithoutBackup.
        CreateBackupConfirmDialog().show(supportFragmentManager, null)

    }

    override fun signOutWithBackup() {
        val intent = Intent(
            this,
            BackupActivity::class.java
        )
        // The backup result comes back under requestCodeBackup, which then continues with
        // signOutWithoutBackup.
        intent.putExtra("foreword", false)
        startActivityForResult(
            intent,
            MainRequestCodes.requestCodeBackup
        )
    }

    override fun signOutWithoutBackup() {
        SignOutProgressDialog.newInstance(false).show(supportFragmentManager, null)
    }

    override fun signOutSuccess() {
        // Authentication is cleared before the rebuild, so fillNavigationView shows the guest menu
        // and header.
        MyArea.setAuthenticated(false)
        fillNavigationView()

        // The no-argument Handler posts to the current thread's looper, opening the drawer 200 ms
        // after the rebuild.
        val handler = Handler()
        handler.postDelayed(
            this::openDrawer,
            200
        )
        main?.onSignOut()
        // Listens for the next sign-in written to preferences.
        Preference.preferences(this@MainActivity).registerOnSharedPreferenceChangeListener(signInListener)
    }

    override fun signOutError(error: Throwable) {
        error.printStackTrace()
        // Shows the error only when the content view exists.
        findViewById<View>(android.R.id.content)?.let {
            Snackbar.make(it, R.string.sign_out_error, Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * One lazily created instance is registered and unregistered each time, because removal needs
     * the same object, and this field also holds the strong reference that shared-preference
     * listeners require.
     */
    private val signInListener: SignInListener by lazy {
        SignInListener(
            this::onSignIn
        )
    }


}
