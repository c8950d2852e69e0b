package chat.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment

import chat.ChatAdapter
import chat.TargetInformation
import chat.fragments.forward_message.ForwardFragment
import chat.group.Adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import entities.data.common.RecentMessage
import entities.data.message.BusinessInfo
import entities.data.message.Message
import entities.data.message.UserInfo

import extensions.getResIdIconByXPointType

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

import java.util.Calendar

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import services.MessageService

import utils.Preference
import utils.Repository
import utils.RxHelper

import zenrolor.models.XPointDetails

/**
 * Base fragment for business group chats: it takes the XPointDetails from its arguments or fetches
 * them by chatWith, then derives the title, logo and recipient from them. It sends paging, removal
 * and start/stop requests to MessageService as Intent actions.
 */
abstract class BusinessChatBaseFragment : ChatFragment() {

    override var className: String = BusinessChatBaseFragment::class.java.simpleName

    /**
     * Null until init runs, either from the arguments in beforeSetup or after
     * loadApplicationDetails succeeds; chatTitle, getSpecifiedInfo and afterSetup branch on it.
     */
    protected var xPointDetails: XPointDetails? = null

    private var businessType: String? = null

    /**
     * Kept at the icon_business default unless the arguments supply another id; updateLogo treats
     * any other value as an explicit choice that wins over businessType.
     */
    private var logoResourceId = R.drawable.icon_business

    override fun beforeSetup(view: View, arguments: Bundle) {
        arguments.getParcelable<XPointDetails>(keyApplicationDetails)?.let(::init)
        // Runs after init, so the keyBusinessType argument replaces the type taken from the
        // details, with null when the key is absent.
        businessType = arguments.getString(keyBusinessType)
        logoResourceId = arguments.getInt(keyLogoResourceId, R.drawable.icon_business)
    }

    override fun afterSetup(context: Context, savedInstanceState: Bundle?) {
        // Without details the toolbar is drawn first with the fallback title, then redrawn once
        // the fetch returns; with details it is drawn once.
        if (xPointDetails == null) {
            updateToolbar()
            loadApplicationDetails()
        } else
            onApplicationDetailsReceived(xPointDetails!!)
        // listerChannel runs through the RxHelper transformer, and the subscription is held in
        // disposables so it is dropped with the fragment; failures go to onError.
        val disposable = Completable.fromAction(::listerChannel).compose(RxHelper().completableTransformer()).subscribe({}, { onError(it) })
        disposables.add(disposable)

        chargePriceLayout?.visibility = View.GONE
        charge?.visibility = View.GONE
    }

    override fun getSpecifiedInfo(): Pair<BusinessInfo?, UserInfo?> {
            // Only business info is sent; the user half of the pair is always null here.
            xPointDetails?.let { return Pair(BusinessInfo(it.username.orEmpty(), it.id, it.businessType), null) }
            return Pair(null, null)
        }

    override var isPrivateChat: Boolean = false

    override fun to(): String? {
        return chatWith
    }

    override fun createRecentMessage(message: Message): RecentMessage {
        // Keyed by the message's recipient and stamped with the current chatTitle and logoUrl.
        return RecentMessage(message.to, 0, 0, false, chatTitle, logoUrl, message)
    }

    override fun updateRecentMessage(recentMessage: RecentMessage) {
        // Blank values never overwrite what the stored recent message already has.
        chatTitle.takeIf { it.isNotEmpty() }?.let { recentMessage.displayName = it }
        logoUrl.takeIf { !it.isNullOrEmpty() }?.let { recentMessage.logoUrl = it }
    }

    /**
     * Falls through to the first non-empty value, e.g. title "" and displayName null with chatWith
     * "abc" gives "abc"; the unknown string is used only when all three are empty.
     */
    override val chatTitle: String
        get() = xPointDetails?.title.takeUnless { it.isNullOrEmpty() }
                ?: displayName.takeUnless { it.isNullOrEmpty() }
                ?: chatWith.takeUnless { it.isNullOrEmpty() }
                ?: getString(R.string.unknown)

    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        // Any non-null item is reported as handled, even an id matched by neither branch; only a
        // null item returns false.
        return menuItem?.let {
            when (it.itemId) {
                R.id.removeChat -> removeChat()
                R.id.showOnMap -> showOnMap()
            }
            return@let true
        } ?: false
    }

    override fun getUploadTargetInfo(): TargetInformation =
        TargetInformation(to(), false, chatTitle, logoUrl, getSendMessageAction())

    override val defaultLogo: Int
        get() = R.drawable.icon_chat_group

    /**
     * Always null for business chats, so the logo comes from logoUrl in updateLogo instead.
     */
    override val chatLogoUrl: String?
        get() {
            return null
        }

    override fun openPrivateChat(bundle: Bundle) {
        val privateChatFragment = PrivateChatFragment()
        privateChatFragment.arguments = bundle
        openFragment(privateChatFragment)
    }

    override fun openGroupChat(bundle: Bundle) {
        val groupChatFragment = BusinessChatFragment()
        groupChatFragment.arguments = bundle
        openFragment(groupChatFragment)
    }

    private fun openFragment(fragment: Fragment) {
        // Adds on top of container_chat and records a back-stack entry, so back returns to this
        // chat; nothing happens when fragmentManager is null.
        fragmentManager?.beginTransaction()?.add(R.id.container_chat, fragment)?.addToBackStack(null)?.commit()
    }

    /**
     * Empty hook run by the showOnMap menu item; subclasses supply the behaviour.
     */
    protected open fun showOnMap() {
    }

    override fun openForwardList(bundle: Bundle) {
        fragmentManager?.let {
            val forwardFragment = ForwardFragment()
            forwardFragment.setOnContactSelectedListener(this)
            forwardFragment.arguments = bundle
            // Forward selection goes into container, not container_chat, and reports back to this
            // fragment as the contact listener.
            it.beginTransaction().add(R.id.container, forwardFragment).addToBackStack(null).commit()
        }
    }

    override fun updateLogo() {
        // Skips the update when detached or before the views exist; otherwise the initials are
        // hidden before any image is set.
        if (activity == null || initials == null || logo == null)
            return
        else
            initials?.visibility = View.INVISIBLE
        // Precedence: a logo URL loaded through Glide, then a non-default resource id, then the
        // default when there is no business type, and last the icon looked up from businessType
        // with icon_business as its fallback.
        if (logoUrl.isNullOrEmpty()) {
            if (logoResourceId != R.drawable.icon_business)
                logo?.setImageResource(logoResourceId)
            else if (businessType.isNullOrEmpty())
                logo?.setImageResource(logoResourceId)
            else
                context?.let { logo?.setImageResource(it.getResIdIconByXPointType(businessType, null, R.drawable.icon_business)) }

        } else {
            // Crops to a circle at the action-bar icon size and caches on disk.
            val options = RequestOptions.circleCropTransform().override(resources.getDimensionPixelSize(R.dimen.action_bar_icon_size)).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(activity!!).load(logoUrl).apply(options).into(logo!!)
        }
    }

    private fun loadApplicationDetails() {
        // The request body is the JSON object {"app_id": chatWith}.
        val json = Gson().toJson(mapOf("app_id" to chatWith))
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val myArea = Repository.MyArea.getInstance().getXPointDetails(body)
                .compose(RxHelper().singleTransformer())
                .subscribe(::onApplicationDetailsReceived, ::onLoadApplicationDetailsError)
        disposables.add(myArea)
    }

    /**
     * Failures are only printed, so the toolbar keeps the fallback title from afterSetup.
     */
    private fun onLoadApplicationDetailsError(throwable: Throwable): Unit {
        throwable.printStackTrace()
    }

    private fun onApplicationDetailsReceived(xPointDetails: XPointDetails) {
        init(xPointDetails)
        updateToolbar()
    }

    private fun init(xPointDetails: XPointDetails) {
        this.xPointDetails = xPointDetails
        // chatWith is replaced by the details id, which later service intents and listerChannel
        // use.
        chatWith = xPointDetails.id
        logoUrl = xPointDetails.iconUrl
        businessType = xPointDetails.businessType
    }

    // Stores the time this group chat was last opened
    private fun listerChannel() {
        // Skips silently when detached or when no chat id is known yet.
        val context = context ?: return
        val chatWith = chatWith ?: return
        val groupChats = Preference.getGroupChats(context)
        // Replaces any earlier timestamp for the same chat, so only the latest open is kept.
        groupChats[chatWith] = Calendar.getInstance().timeInMillis
        Preference.setGroupChats(context, groupChats)
    }

    override fun createAdapter(): ChatAdapter {
        // Each subject's subscription goes into disposables, so adapter events stop reaching the
        // fragment once those are disposed.
        val nextPage = PublishSubject.create<Pair<Message, Message?>>()
                .also { disposables.add(it.subscribe(::loadNextPage, ::onError)) }

        val mediaClick = PublishSubject.create<Pair<Message, Boolean>>()
                .also { disposables.add(it.subscribe(::onMediaMessageClicked, ::onError)) }

        return Adapter(nextPage, createContextMenuObservable(), mediaClick)
    }

    private fun loadNextPage(pair: Pair<Message, Message?>) {
        context?.let {
            val intent = Intent(it, MessageService::class.java).apply {
                action = "groupChatNextPage"
                putExtra("applicationId", chatWith)
                putExtra("before", pair.first.sequence)
                // The "after" bound falls back to 0 when the pair carries no second message.
                putExtra("after", pair.second?.sequence ?: 0L)
            }
            it.startService(intent)
        }
    }

    open fun removeChat() {
        context?.let {
            val intent = Intent(it, MessageService::class.java).apply {
                action = "removeGroupChat"
                putExtra("applicationId", chatWith)
            }
            it.startService(intent)
        }
    }

    open fun startGroupChat() {
        // requireContext throws when detached, unlike removeChat, which skips the request.
        val intent = Intent(requireContext(), MessageService::class.java)
        intent.action = "startGroupChat"
        intent.putExtra("applicationId", chatWith)
        requireContext().startService(intent)
    }

    open fun stopGroupChat() {
        val intent = Intent(requireContext(), MessageService::class.java)
        intent.action = "stopGroupChat"
        // The stop request carries no applicationId.
        requireContext().startService(intent)
    }

    override fun getSendMessageAction(): String = "sentGroupMessage"

    override fun getToolbarMenu(): Int = R.menu.menu_chat_business

    /**
     * Back presses are ignored at this level.
     */
    override fun onBackPressed() = Unit

    companion object {
        /**
         * Argument keys read in beforeSetup.
         */
        const val keyApplicationDetails = "keyApplicationDetails"
        const val keyBusinessType = "keyBusinessType"
        const val keyLogoResourceId = "keyLogoResourceId"
    }
}
