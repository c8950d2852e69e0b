/*
 * Runs a chat screen that reads its recipient and any pending forward or shared content from
 * fragment arguments, sends typed text, forwarded messages and picked or captured media, and shows
 * the message list from a MessageViewModel. A text send is first stored in the per-chat message
 * database. Once that insert succeeds, the recent-message row in the root database is updated or
 * inserted, and then MessageService is started with a subclass-chosen action. Media is not
 * inserted here but handed to MediaUploadService. Subclasses supply the target (to()), toolbar
 * menu, adapter, recent-message shape and navigation, and the hosting activity must call
 * setControls before onCreateView for the toolbar to be set up.
 */
package chat.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.room.EmptyResultSetException

import chat.ChatAdapter
import chat.ImageInfo
import chat.TargetInformation
import chat.UploadFileInfo

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.circularreveal.CircularRevealRelativeLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView

import constants.Constants

import entities.ChatDecoration
import entities.data.common.Forward
import entities.data.common.RecentMessage
import entities.data.message.BusinessInfo
import entities.data.message.ForwardInfo
import entities.data.message.Media
import entities.data.message.Message
import entities.data.message.MetadataForward
import entities.data.message.UserInfo
import entities.enums.Layout
import entities.enums.Permissions
import entities.enums.Status
import entities.vm.MessageViewModel

import extensions.checkIsImage

import fragments.bottom.contracts.OwnToolbar

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.Calendar
import java.util.Locale

import kotlin.Pair

import media.activities.ImageSliderActivity
import media.activities.VideoPlayerActivity
import media.fragments.MediaFragmentBase
import media.models.CapturedCameraInfo
import media.models.MediaType
import media.utils.MediaUtils

import net.talrolor.xmap.R

import services.DownloadFileInfo
import services.MediaDownloadService
import services.MediaUploadService
import services.MessageService

import utils.DBManager
import utils.FileUtil
import utils.Preference
import utils.RxHelper
import utils.Utils

import zenrolor.interfaces.IOnActionHappened

abstract class ChatFragment : MediaFragmentBase(), Toolbar.OnMenuItemClickListener,
    IOnActionHappened, OwnToolbar, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Argument and broadcast keys shared between this fragment, its subclasses and whoever opens a
     * chat or delivers a forward selection through caught.
     */
    companion object {
        const val tagChat = "tag_chat"
        const val actionOnContactToForwardSelected = "action_on_contact_to_forward_selected"
        const val keyShareLink = "key_share_link"
        const val keyShareImage = "key_share_image"
        const val keyChatWith = "keyChatWith"
        const val keyDisplayName = "keyDisplayName"
        const val keyLogoUrl = "keyLogoUrl"
        const val keyIsPrivate = "key_is_private"
        const val keyNewChat = "keyNewChat"
        const val keyBusinessInfo = "keyBusinessInfo"
        const val keyUserInfo = "keyUserInfo"
        const val keyShareVideo = "key_share_video"
        const val keyMessageToForward = "keyMessageToForward"
    }

    /**
     * Used only as a prefix in the log line written by onFailCaptureMedia.
     */
    abstract var className: String


    ///////////////////////////////////////////////////////////////////////////
    //region init properties
    ///////////////////////////////////////////////////////////////////////////
    internal var chatWith: String? = null
    /**
     * Created by createAdapter in setupRecyclerView; stays null when the fragment had no context
     * at that point, and subscribe then does nothing.
     */
    private var adapter: ChatAdapter? = null
    private lateinit var viewModel: MessageViewModel
    /**
     * Holds every database, context-menu and mark-as-read subscription so that onDestroy can
     * dispose them all and no callback runs against a destroyed fragment.
     */
    internal val disposables = CompositeDisposable()

    /**
     * the recipient name
     */
    protected var displayName: String? = null

    /**
     * the recipient logo url
     */
    protected var logoUrl: String? = null
    protected var menu: Menu? = null

    /**
     * these controls are set by the caller activity via [setControls]
     * */
    protected var toolbar: MaterialToolbar? = null
    protected var initials: MaterialTextView? = null
    protected var logo: AppCompatImageView? = null
    private var title: MaterialTextView? = null
    protected var recyclerView: RecyclerView? = null
    internal var chargePriceLayout: CircularRevealRelativeLayout? = null
    internal var price: MaterialTextView? = null
    protected var charge: FloatingActionButton? = null
    protected var input: TextInputEditText? = null
    private var sent: AppCompatImageView? = null
    private var attach: FloatingActionButton? = null
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region initialization methods
    ///////////////////////////////////////////////////////////////////////////
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null and builds nothing when the fragment was created without arguments. The
        // order matters: init must run first because sendForwardedMessage inserts into the
        // database named by chatWith, and the toolbar, list and footer are wired only after any
        // pending forward or share has been queued.
        return arguments?.let { arg ->
            val view = inflater.inflate(R.layout.layout_chat, container, false)
            this.init(arg)
            chargePriceLayout = view.findViewById(R.id.chargePriceLayout)
            price = view.findViewById(net.talrolor.calldoctors.R.id.price)
            charge = view.findViewById(R.id.charge)
            input = view.findViewById(R.id.input)
            sent = view.findViewById(R.id.sent)
            attach = view.findViewById(R.id.attach)
            recyclerView = view.findViewById(R.id.recyclerView)

            //to forward message
            arg.getParcelable<Message>(keyMessageToForward)?.let {
                // The key is removed from the same arguments Bundle the fragment keeps, so
                // recreating the view does not send the forwarded message a second time.
                arg.remove(keyMessageToForward)
                sendForwardedMessage(it, arg)
            }

            handleSharedContent()
            // Cleared after handleSharedContent has read them from arguments, for the same reason:
            // a later onCreateView must not resend the link, image or video.
            arg.remove(keyShareLink)
            arg.remove(keyShareImage)
            arg.remove(keyShareVideo)

            beforeSetup(view, arg)

            setupToolbar()
            setupRecyclerView()
            setupFooter()

            afterSetup(view.context, savedInstanceState)

            // Runs on every view creation, so opening the chat always writes the recent-message
            // row for to() through recentMessageDao.update.
            markAsRead(view.context)

            view
        }
    }

    /**
     * Copies recipient name, display name and logo url out of the arguments; missing keys leave
     * the fields null.
     */
    protected fun init(args: Bundle) {
        chatWith = args.getString(keyChatWith)
        displayName = args.getString(keyDisplayName)
        logoUrl = args.getString(keyLogoUrl)
    }

    /**
     * Subclasses that override this should call super, or onGlobalLayout is never registered.
     */
    protected open fun beforeSetup(view: View, args: Bundle) {
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        activity?.findViewById<View>(android.R.id.content)?.getWindowVisibleDisplayFrame(Rect())
    }

    protected abstract fun afterSetup(context: Context, savedInstance: Bundle?)

    /**
     * The leave broadcast goes out only when a chat target was set. Disposing here cancels any
     * insert, recent-message or mark-as-read chain still in flight, so the final MessageService
     * start in sentMessage is skipped for those messages.
     */
    override fun onDestroy() {
        if (chatWith != null) {
            context?.sendBroadcast(Intent("onLeaveChat"))
        }
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Called by the host activity with views it owns. The fields must be set before onCreateView,
     * because setupToolbar reads toolbar there and skips menu inflation when it is still null.
     */
    override fun setControls(
        toolbar: MaterialToolbar?,
        initials: MaterialTextView?,
        logo: AppCompatImageView?,
        title: MaterialTextView?
    ) {
        this.toolbar = toolbar
        this.initials = initials
        this.logo = logo
        this.title = title
    }

    /**
     * Wires the send icon to onNewMessageIntroduced and the attach button to the media chooser.
     * The text watcher tints the send icon with color_primary_dark while the input is empty and
     * blue1 once it has text.
     */
    private fun setupFooter() {
        sent?.setOnClickListener {
            onNewMessageIntroduced(it.context)
        }
        attach?.setOnClickListener {
            handleSendObject(it.context)
        }
        input?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = Unit

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    if (text.isNullOrEmpty())
                        sent?.setColorFilter(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.color_primary_dark
                            )
                        )
                    else
                        sent?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.blue1))
                }
            })
        }
    }

    /**
     * Does nothing without a context, which also leaves viewModel uninitialised and the adapter
     * observer unregistered. The cast assumes the list's default item animator is a
     * SimpleItemAnimator. Turning off change animations makes rows updated in place redraw without
     * a cross-fade.
     */
    private fun setupRecyclerView() {
        context?.let { c ->
            val adapter = createAdapter()
            this.adapter = adapter
            adapter.registerAdapterDataObserver(messagesObserver)
            recyclerView?.let {
                it.adapter = this.adapter
                it.addItemDecoration(ChatDecoration(c))
                val animator = it.itemAnimator as SimpleItemAnimator
                animator.supportsChangeAnimations = false
                // newest messages are shown at the bottom
                it.layoutManager = LinearLayoutManager(c).apply {
                    reverseLayout = true
                }

                // Context-menu registration on the list; the long-press popup itself comes from
                // createContextMenuObservable.
                registerForContextMenu(it)
            }

            // The subscription is started only after the adapter exists, because subscribe feeds
            // each emitted list into adapter.submitList.
            viewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
            subscribe()
        }
    }

    /**
     * Silently skips the subscription when to() is null or the adapter was never created.
     */
    protected fun subscribe() {
        to()?.let {
            adapter?.let { ad ->
                viewModel.subscribe(it, ad::submitList)
            }
        }
    }

    /**
     * Requires chatWith to be non-null and the view model to have been created in
     * setupRecyclerView; otherwise the call throws.
     */
    protected fun unsubscribe() {
        DBManager.Message.removeDbInstance(chatWith!!)
        viewModel.unsubscribe()
    }

    /**
     * The inflated menu is kept in menu so subclasses can change item visibility later; this
     * fragment is itself the item-click listener.
     */
    protected fun setupToolbar() {
        toolbar?.let {
            it.inflateMenu(getToolbarMenu())
            it.setOnMenuItemClickListener(this)
            menu = it.menu
        }
    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region send message methods
    ///////////////////////////////////////////////////////////////////////////
    private fun sendMessage(text: String = "", mediaObj: Media? = null) {
        context?.let {
            val to = to()
            if (to.isNullOrEmpty()) {
                entities.Log.sendErrorLog(Throwable())
                showMessageChat(R.string.error_sending_message)
                return
            }

            // The sender name is lower-cased with Locale.ROOT, so "Alice" is stored as "alice"
            // whatever the device locale.
            val from = Preference.getUsername(it)?.toLowerCase(Locale.ROOT)
            if (from.isNullOrEmpty()) {
                entities.Log.sendErrorLog(Throwable())
                showMessageChat(R.string.error_sending_message)
                return
            }
            val msg = Message(
                to = to,
                from = from,
                text = text,
                status = Status.PENDING,
                layout = Layout.SENDER
            )
            mediaObj?.let { media ->
                msg.media = media
                msg.text = media.content?.first()?.url ?: ""
            }
            insertMessage(to, msg)
        }
    }

    /**
     * Forwarding builds a new message from the current user to to() with the original text, and
     * records the original sender and recipient in ForwardInfo. When both user and business info
     * are present, the business branch runs second and wins. For example, a business with id 42
     * gives key "poi:42", while a user alone gives "user:" followed by the current username.
     */
    private fun sendForwardedMessage(msg: Message, args: Bundle) {
        context?.let { ctx ->
            val to = to() ?: ""
            if (to.isEmpty()) {
                entities.Log.sendErrorLog(Throwable())
                showMessageChat(R.string.error_sending_message)
                return
            }
            val from = Preference.getUsername(ctx)?.toLowerCase(Locale.ROOT) ?: ""
            if (from.isEmpty()) {
                entities.Log.sendErrorLog(Throwable())
                showMessageChat(R.string.error_sending_message)
                return
            }

            val text = msg.text


            val userInfo = args.getParcelable<UserInfo>(keyUserInfo)
            val businessInfo = args.getParcelable<BusinessInfo>(keyBusinessInfo)
            var fKey = ""
            var mForward: MetadataForward? = null

            if (userInfo != null) {
                fKey = "user:${from}"
                mForward = MetadataForward(user_info = userInfo)
            }

            if (businessInfo != null) {
                fKey = "poi:${businessInfo.id}"
                mForward = MetadataForward(business_info = businessInfo)
            }


            val fInfo = ForwardInfo(fKey, msg.to, msg.from, mForward)

            val m = Message(
                from = from,
                to = to,
                text = text,
                x_forward = fInfo,
                layout = Layout.SENDER,
                status = Status.PENDING
            )

            // The row goes into the database keyed by chatWith, which must be set by init, even
            // though the message's own recipient comes from to().
            insertMessage(chatWith!!, m)
        }
    }

    /**
     * Blank input is ignored and does not clear the field; otherwise the field is cleared before
     * the checks, so text is lost when to() or the username is missing.
     */
    private fun onNewMessageIntroduced(context: Context) {
        var text = input?.text?.toString()
        if (text.isNullOrBlank()) return

        input?.setText(null)

        val to = to() ?: ""
        if (to.isEmpty()) {
            entities.Log.sendErrorLog(Throwable())
            showMessageChat(R.string.error_sending_message)
            return
        }

        val from = Preference.getUsername(context)?.toLowerCase(Locale.ROOT) ?: ""
        if (from.isEmpty()) {
            entities.Log.sendErrorLog(Throwable())
            showMessageChat(R.string.error_sending_message)
            return
        }

        // Every "ssm" in the text is replaced, so "ssm25" becomes "SecretSendMessages25".
        if (text.startsWith("ssm")) {
            text = text.replace("ssm", "SecretSendMessages")
        }


        // "SecretSendMessages<n>" sends n numbered messages instead of the text
        if (text.startsWith("SecretSendMessages")) {
            // After the marker and any brackets are stripped, "SecretSendMessages[25]" yields 25.
            // A parse failure leaves secretMessageSize at its previous value, initially 1000.
            try {
                secretMessageSize = text.replace("SecretSendMessages", "")
                    .replace("[", "")
                    .replace("]", "")
                    .replace("(", "")
                    .replace(")", "")
                    .toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (secretMessageSize > 1000) secretMessageSize = 1000
            // Zero or negative counts are mapped to 1000, not 1, so "ssm0" sends 1000 messages.
            if (secretMessageSize < 1) secretMessageSize = 1000
            secretMessageCount = 0
            createSecretMessage()
            return
        }



        val msg = Message(to = to, from = from, text = text, status = Status.PENDING, layout = Layout.SENDER)


        insertMessage(to, msg)
    }

    /**
     * The three list positions map, in order, to gallery, photo capture and video capture; the
     * results come back through the onSuccessCapture callbacks below.
     */
    private fun handleSendObject(context: Context) {
        val options: Array<CharSequence> = Array(3) {
            when (it) {
                0 -> "Gallery"
                1 -> "Photo Camera"
                else -> "Video Camera"
            }
        }

        MaterialAlertDialogBuilder(context).apply {
            setTitle("Send media using")
            setItems(options) { _, which ->
                when (which) {
                    0 -> openMedia(MediaType.GALLERY)
                    1 -> openMedia(MediaType.PHOTO)
                    2 -> openMedia(MediaType.VIDEO)
                }
            }
            show()
        }
    }

    /**
     * Upper bound and progress of the numbered batch. Only the first message is sent from
     * onNewMessageIntroduced; messagesObserver sends each following one until the count reaches
     * the size.
     */
    private var secretMessageSize = 1000
    private var secretMessageCount = 0
    /**
     * Each call sends the next number as the text, "1", "2" and so on, so the count advances once
     * per message that actually passes the target and username checks.
     */
    private fun createSecretMessage() {
        context?.let {
            val to = to()
            if (to.isNullOrEmpty()) {
                entities.Log.sendErrorLog(Throwable())
                showMessageChat(R.string.error_sending_message)
                return
            }

            val from = Preference.getUsername(it)?.toLowerCase(Locale.ROOT)
            if (from.isNullOrEmpty()) {
                entities.Log.sendErrorLog(Throwable())
                showMessageChat(R.string.error_sending_message)
                return
            }

            val text = (++secretMessageCount).toString()
            val msg = Message(
                to = to,
                from = from,
                text = text,
                status = Status.PENDING,
                layout = Layout.SENDER
            )
            insertMessage(to, msg)
        }
    }

    /**
     * Inserts into the per-chat database for the given target on the scheduler set by RxHelper.
     * Only success continues the chain to the recent-message update and the service start; failure
     * ends with a logged error and a snackbar, and the message is never handed to MessageService.
     */
    private fun insertMessage(to: String, msg: Message) {
        context?.let {
            val disposable = DBManager.Message.getInstance(it, to).messageDao.asyncInsert(msg)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    onMessageInsertSuccess(msg)
                }, ::onMessageInsertFailure)
            disposables.add(disposable)
        }
    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region post insert methods
    ///////////////////////////////////////////////////////////////////////////
    private fun onMessageInsertFailure(err: Throwable) {
        entities.Log.sendErrorLog(err)
        showMessageChat(R.string.error_sending_message)
    }

    /**
     * Looks up the recent-message row by the message's recipient. Room reports "no row" as
     * EmptyResultSetException, which findRecentMessageError turns into an insert.
     */
    private fun onMessageInsertSuccess(msg: Message) {
        context?.let {
            val disposable = DBManager.Root.getInstance(it).recentMessageDao.find(msg.to)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    updateRecentMessage(it, msg)
                }, {
                    findRecentMessageError(it, msg)
                })
            disposables.add(disposable)
        }
    }

    /**
     * Any other lookup error skips the recent-message bookkeeping and goes straight to sending, so
     * a stored message is still delivered.
     */
    private fun findRecentMessageError(err: Throwable, msg: Message) {
        if (err is EmptyResultSetException) {
            insertRecentMessage(msg)
        } else {
            err.printStackTrace()
            sentMessage(msg)
        }
    }

    /**
     * Both outcomes of the insert lead to sentMessage; the recent-message row is best effort and
     * never blocks sending.
     */
    private fun insertRecentMessage(msg: Message) {
        context?.let {
            val recentMessage = createRecentMessage(msg)
            val disposable = DBManager.Root.getInstance(it).recentMessageDao.insert(recentMessage)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    sentMessage(msg)
                }, {
                    sentMessage(msg)
                })
            disposables.add(disposable)
        }
    }

    /**
     * The existing row gets the current time and the new message. Then the subclass hook
     * updateRecentMessage(recentMessage) may adjust it before the database update, and both
     * success and failure of that update lead to sentMessage.
     */
    private fun updateRecentMessage(existingRecent: RecentMessage, msg: Message) {
        context?.let {
            existingRecent.date = Calendar.getInstance().timeInMillis
            existingRecent.message = msg

            updateRecentMessage(existingRecent)

            val disposable =
                DBManager.Root.getInstance(it).recentMessageDao.update(existingRecent)
                    .compose(RxHelper().singleTransformer())
                    .subscribe({
                        sentMessage(msg)
                    }, {
                        sentMessage(msg)
                    })
            disposables.add(disposable)
        }
    }

    /**
     * Hands the stored message to MessageService as the "message" extra, using the
     * subclass-defined action, so private and group chats can be routed differently.
     */
    private fun sentMessage(msg: Message) {
        context?.let {
            val svcIntent = Intent(it, MessageService::class.java)
            svcIntent.action = getSendMessageAction()
            svcIntent.putExtra("message", msg)
            it.startService(svcIntent)
        }
    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region other non [Message] methods
    ///////////////////////////////////////////////////////////////////////////
    private fun markAsRead(context: Context) {
        // Passes 0 and to() to recentMessageDao.update for this chat; an error is only printed.
        val disposable = DBManager.Root.getInstance(context).recentMessageDao
            .update(0, to())
            .compose(RxHelper().singleTransformer())
            .subscribe({}, ::justError)
        disposables.add(disposable)
    }

    private fun justError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Opens the image slider with a one-element list at position 0, with the indicator hidden and
     * saving mode on.
     */
    private fun onImageMessageClicked(imgUrl: String) {
        context?.let {
            val i = Intent(it, ImageSliderActivity::class.java)
            i.putExtra("images", arrayListOf(imgUrl))
            i.putExtra("imagePosition", 0)
            i.putExtra("shouldHideIndicator", true)
            i.putExtra("isSavingMode", true)
            startActivity(i)
        }
    }

    /**
     * Needs write-storage permission first. When the result carries a settings message, the
     * settings prompt is shown and nothing opens; a plain denial also stops. Images open in the
     * slider; other media becomes a DownloadFileInfo.
     */
    fun onMediaMessageClicked(data: Pair<Message, Boolean>) {
        val message = data.first
        val isImage = data.second
        requestPermissions(arrayOf(Permissions.WRITE_EXTERNAL_STORAGE)) {
            if (!it.showSettingsStr.isNullOrEmpty()) {
                showSettings(it.showSettingsStr ?: "", null)
                return@requestPermissions
            }

            if (!it.granted) return@requestPermissions

            val url = MediaUtils.getUrlFromMessage(message)
            if (isImage) {
                onImageMessageClicked(url)
            } else {
                // substringBefore keeps the text before the first "/", so "room/7" gives "room"
                // and a target without "/" is used whole.
                to()?.let { t ->
                    val info = DownloadFileInfo(
                        message.id,
                        t.substringBefore("/"),
                        url,
                        isPrivateChat
                    )
                    onVideoMessageClicked(info)
                }
            }
        }
    }

    /**
     * When FileUtil reports the file still needs saving, a download service is started and no
     * playback happens now. Otherwise the player gets the local public file's absolute path;
     * nothing opens when that file cannot be created.
     */
    private fun onVideoMessageClicked(downloadInfo: DownloadFileInfo) {
        val fileName = MediaUtils.getFileNameFromUrl(downloadInfo.downloadUrl)
        val needToDownload = FileUtil.checkIfFileSavingNeeded(fileName, false)
        context?.let {
            if (needToDownload) {
                val subIntent = Intent(it, MediaDownloadService::class.java).apply {
                    action = "action_download_video"
                    putExtra("key_download_info", downloadInfo)
                }

                it.startService(subIntent)
            } else {
                val intent = Intent(it, VideoPlayerActivity::class.java)
                FileUtil.createMediaPublicFile(false, fileName)?.apply {
                    val localFileUri = absolutePath
                    intent.putExtra("KEY_VIDEO_FILEPATH", localFileUri)
                    startActivity(intent)
                }
            }

        }
    }



    ///////////////////////////////////////////////////////////////////////////
    //region ui methods
    ///////////////////////////////////////////////////////////////////////////
    protected open fun updateTitle() {
        title?.text = chatTitle
    }

    protected open fun hideKeyboard() {
        view?.let {
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    protected open fun updateToolbar() {
        updateTitle()
        updateLogo()
    }

    /**
     * Each emitted (message, view) pair opens the long-press popup anchored at that view. The
     * subscription joins disposables, and an error is logged and shown as a snackbar.
     */
    open fun createContextMenuObservable(): PublishSubject<Pair<Message, View>> {
        val s = PublishSubject.create<Pair<Message, View>>()
        s.subscribe({ this.showContextMenu(it) }, ::onError).apply {
            disposables.add(this)
        }
        return s
    }

    internal fun showMessageChat(msgId: Int) {
        view?.let {
            Snackbar.make(it, msgId, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * When the throwable has no message, toString on the null value shows the text "null".
     */
    internal fun showMessageChat(error: Throwable) {
        view?.let {
            Snackbar.make(it, error.message.toString(), Snackbar.LENGTH_SHORT).show()
        }
    }

    protected fun onError(error: Throwable) {
        entities.Log.sendErrorLog(error)
        showMessageChat(error)
    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region observers
    ///////////////////////////////////////////////////////////////////////////

    private val messagesObserver = object : RecyclerView.AdapterDataObserver() {

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // keep sending secret messages until the requested count is reached
            if (secretMessageCount != 0) {
                // Each insertion reported while a batch is active queues one more message, so a
                // batch of 25 advances through 24 observer calls after the first send.
                if (secretMessageCount < secretMessageSize) {
                    createSecretMessage()
                }
            }
            // Inserts that do not start at position 0 are older rows, for example paging, and
            // never cause a scroll.
            if (positionStart != 0)
                return

            // A whole page arriving at once is a page load, not a new message, so no scroll is
            // done for it.
            if (itemCount == Constants.messagesPageSize) {
                Log.i("MessageService", "itemCount == Constants.messagesPageSize true")
                return
            }
            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
            val newestMsg = layoutManager.findFirstVisibleItemPosition()
            // The list follows the new message only when the newest row was already the first
            // visible one. A user scrolled up into history stays where they are.
            if (newestMsg == 0) {
                layoutManager.scrollToPosition(0)
            }
        }

    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region Menu click listener methods
    ///////////////////////////////////////////////////////////////////////////
    private fun showContextMenu(mwv: Pair<Message, View>) {
        // Copy puts the message text on the clipboard. Forward hides the keyboard and lets the
        // subclass open a contact list with the message under keyMessageToForward; that choice
        // returns through caught.
        context?.let { c ->
            PopupMenu(c, mwv.second).apply {
                menuInflater.inflate(R.menu.menu_messages_long_press, menu)
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.copy_message -> {
                            Utils.setClipboard(c, mwv.first.text)
                        }
                        R.id.forward_message -> {
                            hideKeyboard()
                            openForwardList(Bundle().apply {
                                putParcelable(keyMessageToForward, mwv.first)
                            })
                        }
                    }

                    true
                }
                show()
            }
        }
    }

    /**
     * Handles only the forward-target choice. It returns early when either the message or the
     * chosen chat is missing. It then builds the arguments for a new chat fragment, whose
     * onCreateView finds keyMessageToForward and sends the message there, with this chat's
     * business and user info from getSpecifiedInfo attached when present.
     */
    override fun caught(action: String, data: Bundle?) {

        when (action) {
            actionOnContactToForwardSelected -> {
                val msg = data?.getParcelable<Message>(keyMessageToForward) ?: return
                val newChat = data.getParcelable<Forward?>(keyNewChat) ?: return

                Log.i(tagChat, "${msg}, $newChat")

                val args = Bundle().apply {
                    putString(keyChatWith, newChat.forwardTo)
                    putParcelable(keyMessageToForward, msg)
                    putString(keyDisplayName, newChat.displayName)
                    newChat.logoUrl?.let {
                        putString(keyLogoUrl, it)
                    }

                    with(getSpecifiedInfo()) {
                        first?.let {
                            putParcelable(keyBusinessInfo, it)
                        }
                        second?.let {
                            putParcelable(keyUserInfo, it)
                        }
                    }

                }

                if (newChat.isPrivateChat) openPrivateChat(args)
                else openGroupChat(args)

            }
        }
    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region media upload service operation
    ///////////////////////////////////////////////////////////////////////////
    override fun onSuccessCapturePhoto(path: String) {
        sendMediaFile(path, true)
    }

    override fun onSuccessCaptureVideo(capturedInfo: CapturedCameraInfo) {
        sendMediaFile(capturedInfo.path, false)
    }

    /**
     * checkIsImage has three outcomes: true sends an image, false sends a video, and any other
     * result, such as null, shows a not-enough-data message instead of sending.
     */
    override fun onSuccessCaptureMediaFromGallery(uri: Uri) {
        context?.let { ctx ->
            when (uri.checkIsImage(ctx)) {
                true ->
                    sendMediaFile(uri, true)
                false ->
                    sendMediaFile(uri, false)
                else ->
                    showMessage(R.string.info_msg_not_enough_data)
            }
        }
    }

    /**
     * Capture failures are only logged; the user sees nothing.
     */
    override fun onFailCaptureMedia(error: Throwable) {
        Log.i(Constants.GLOBAL_TAG, "$className.onFailCaptureMedia, ${error.localizedMessage}")
    }

    /**
     * Delegates to the two-argument showSettings with a null second argument.
     */
    override fun showSettings(msg: String) {
        showSettings(msg, null)
    }

    /////////////////////////////////////////////////////////////////////////////

    private fun handleSharedContent() {
        val deepLink: String? = arguments?.getString(keyShareLink)

        deepLink?.let {
            sendMessage(it)
        }

        // The safe cast yields null rather than throwing when the stored value is not a Uri.
        val imageUri: Uri? = arguments?.getParcelable<Uri>(keyShareImage) as? Uri

        imageUri?.let {
            sendMediaFile(it, true)
        }

        val videoUri: Uri? = arguments?.getParcelable<Uri>(keyShareVideo) as? Uri

        videoUri?.let {
            sendMediaFile(it, false)
        }
    }

    /**
     * Content Uris fill the Uri slot of UploadFileInfo and leave the path slot null; videos carry
     * no ImageInfo.
     */
    private fun sendMediaFile(mediaFileUri: Uri, isImage: Boolean) {
        val imageInfo = if (isImage) {
            ImageInfo(false)
        } else null

        val uploadInfo = UploadFileInfo(isImage, mediaFileUri, null, getUploadTargetInfo(), imageInfo)

        startFileUploadService(uploadInfo)
    }

    /**
     * Camera captures arrive as file paths, so the path slot is filled and the Uri slot left null,
     * mirroring the Uri overload.
     */
    private fun sendMediaFile(mediaFilePath: String, isImage: Boolean) {
        val imageInfo = if (isImage) {
            ImageInfo(true)
        } else null

        val uploadInfo = UploadFileInfo(isImage, null, mediaFilePath, getUploadTargetInfo(), imageInfo)

        startFileUploadService(uploadInfo)
    }

    /**
     * The upload is delegated entirely to MediaUploadService with the "action_upload_file" action.
     * It is skipped without a context, and nothing is inserted into the chat database here.
     */
    private fun startFileUploadService(uploadInfo: UploadFileInfo) {
        context?.let { ctx ->
            val intent = Intent("action_upload_file", null, ctx, MediaUploadService::class.java).apply {
                putExtra("key_upload_info", uploadInfo)
            }

            ctx.startService(intent)
        }
    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////
    //region abstract methods
    ///////////////////////////////////////////////////////////////////////////
    protected abstract val chatTitle: String

    /**
     * Nullable so a subclass may have no logo url.
     */
    protected abstract val chatLogoUrl: String?

    protected abstract val defaultLogo: Int

    /**
     * Menu resource inflated into the toolbar by setupToolbar.
     */
    protected abstract fun getToolbarMenu(): Int

    /**
     * Passed into DownloadFileInfo when a video message is opened.
     */
    protected abstract var isPrivateChat: Boolean

    /**
     * Recipient used as the message target, the per-chat database key in sendMessage and
     * onNewMessageIntroduced, the recent-message lookup key and the view-model subscription. A
     * null or empty value blocks every send path.
     */
    protected abstract fun to(): String?

    protected abstract fun updateLogo()

    /**
     * Hook run on an existing recent-message row after its date and message are set and before it
     * is saved.
     */
    protected abstract fun updateRecentMessage(recentMessage: RecentMessage)

    /**
     * Builds the row inserted when no recent-message entry exists for the recipient yet.
     */
    protected abstract fun createRecentMessage(msg: Message): RecentMessage

    /**
     * Called from caught when the chosen forward target is a private chat; the Bundle holds the
     * new chat's arguments and the message to forward.
     */
    abstract fun openPrivateChat(data: Bundle)

    abstract fun openGroupChat(data: Bundle)

    /**
     * Opens the contact picker for forwarding; the picked contact must come back through caught
     * with actionOnContactToForwardSelected.
     */
    abstract fun openForwardList(data: Bundle)

    /**
     * Intent action used when starting MessageService for each stored message.
     */
    protected abstract fun getSendMessageAction(): String

    /**
     * Target description placed in every UploadFileInfo.
     */
    protected abstract fun getUploadTargetInfo(): TargetInformation

    /**
     * The first value is stored under keyBusinessInfo and the second under keyUserInfo when
     * forwarding; sendForwardedMessage reads them back to fill ForwardInfo.
     */
    protected abstract fun getSpecifiedInfo(): Pair<BusinessInfo?, UserInfo?>

    /**
     * Called once per setupRecyclerView; the returned adapter receives every list emitted by the
     * view model.
     */
    abstract fun createAdapter(): ChatAdapter

    protected abstract fun onBackPressed()
    //endregion

}
