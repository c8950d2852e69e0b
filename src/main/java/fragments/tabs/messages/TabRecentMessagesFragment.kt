package fragments.tabs.messages

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chat.fragments.BusinessChatBottomSheetFragment
import chat.fragments.ChatFragment
import chat.fragments.PrivateChatBottomSheetFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.textview.MaterialTextView

import entities.Log
import entities.data.common.RecentMessage
import entities.vm.RecentMessageViewModel

import fragments.bottom.contracts.SupportBottomSheet
import fragments.tabs.CommunicationFragment
import fragments.tabs.TabBaseFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.text.SimpleDateFormat
import java.util.Locale

import net.talrolor.xmap.R

import services.MessageService

import utils.DBManager
import utils.RxHelper
import utils.Utils

/**
 * The third tab of CommunicationFragment: the recent conversations, newest first, each opening its
 * chat when tapped. The unread indicator of the messages tab shows while any conversation has
 * unread messages.
 */
class TabRecentMessagesFragment : TabBaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private val disposables = CompositeDisposable()
    private val viewDisposables = CompositeDisposable()

    /**
     * The dot on the messages tab, owned by CommunicationFragment. It is handed over before the
     * view exists, so it is kept until the first list arrives.
     */
    private var unreadMessagesIndicator: View? = null

    fun setUnreadMessagesIndicator(indicator: View?) {
        unreadMessagesIndicator = indicator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also { view ->
            recyclerView = view.findViewById(R.id.recyclerView)

            // Clicks go through a subject so that failures in opening a chat end up in onError.
            val itemClickSubject = PublishSubject.create<RecentMessage>()
            viewDisposables.add(
                itemClickSubject.subscribe(
                    { recentMessage -> openChat(recentMessage) },
                    { error -> onError(error) }
                )
            )

            val adapter = Adapter(itemClickSubject)
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // A conversation that moves to the top keeps the list scrolled to the newest.
                    if (positionStart == 0) {
                        recyclerView.layoutManager?.scrollToPosition(0)
                    }
                }
            })
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.right = resources.getDimensionPixelSize(R.dimen.message_margin)
                    outRect.left = resources.getDimensionPixelSize(R.dimen.message_margin)
                }
            })
            recyclerView.layoutManager = LinearLayoutManager(requireContext())

            activity?.applicationContext?.also { applicationContext ->
                viewDisposables.add(
                    ViewModelProviders.of(this)
                        .get(RecentMessageViewModel::class.java)
                        .messages(applicationContext)
                        .subscribe({ dataSource -> onDataSourceChanged(dataSource) }, { error -> onDataSourceError(error) })
                )
            }
        }
    }

    override fun tabSelected() {
        super.tabSelected()

        // Selecting the tab clears the messages summary notification.
        context?.also { context -> NotificationManagerCompat.from(context).cancel(MessageService.xMapMessagesSummaryId) }
    }

    /**
     * Opens the conversation in the bottom sheet, as a private chat or as the chat of a business.
     */
    private fun openChat(recentMessage: RecentMessage) {
        val bundle = Bundle().apply {
            putString(ChatFragment.keyChatWith, recentMessage.chatWith)
            putString(ChatFragment.keyDisplayName, recentMessage.displayName ?: recentMessage.chatWith)
            recentMessage.logoUrl?.let { putString(ChatFragment.keyLogoUrl, it) }
        }
        val fragment: SupportBottomSheet = if (recentMessage.isPrivateChat) {
            PrivateChatBottomSheetFragment().apply { arguments = bundle }
        } else {
            BusinessChatBottomSheetFragment().apply { arguments = bundle }
        }
        val parent = parentFragment
        if (parent is CommunicationFragment) {
            parent.showFragment(fragment)
        }
    }

    private fun onError(error: Throwable) {
        Log.saveLog(error)
    }

    private fun onDataSourceChanged(dataSource: PagedList<RecentMessage>) {
        if (dataSource.isEmpty()) {
            showNoRecords()
        } else {
            showContent()
        }
        (recyclerView.adapter as Adapter).submitList(dataSource)
        updateUnreadMessagesIndicator()
    }

    /**
     * Every change of the conversations is followed by a new count of the unread messages of all
     * of them. With no conversation the sum is NULL and Room reports an error: no dot then.
     */
    private fun updateUnreadMessagesIndicator() {
        val context = context ?: return
        disposables.add(
            DBManager.Root.getInstance(context).recentMessageDao.unreadMessageCount()
                .compose(RxHelper().singleTransformer<Int>())
                .subscribe(
                    { count -> unreadMessagesIndicator?.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE },
                    { unreadMessagesIndicator?.visibility = View.INVISIBLE })
        )
    }

    private fun onDataSourceError(error: Throwable) {
        Log.sendErrorLog(error)
    }

    override fun getLoadingText() = R.string.loading

    override fun getNestedScrollDefaultValue() = false

    override fun getNoMatchesText() = R.string.no_matches

    override fun getNoRecordsText() = R.string.no_more_messages

    override fun getTabUnselectedIcon() = R.drawable.placeholder_messages_tab

    override fun onDestroyView() {
        // The click and list subscriptions belong to the view and are made again in onCreateView.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Ends the count subscriptions.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The row of the calls tab serves a conversation too: the type icon tells a private chat from
     * the chat of a business, the type text holds the last message, the circle marks unread
     * messages.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: AppCompatImageView = view.findViewById(R.id.logo)
        val initials: MaterialTextView = view.findViewById(R.id.initials)
        val title: MaterialTextView = view.findViewById(mlib.R.id.title)
        val typeIcon: AppCompatImageView = view.findViewById(R.id.typeIcon)
        val typeText: MaterialTextView = view.findViewById(R.id.typeText)
        val circle: AppCompatImageView = view.findViewById(R.id.circle)
        val date: MaterialTextView = view.findViewById(R.id.date)
    }

    class Adapter(
        private val itemClickSubject: PublishSubject<RecentMessage>
    ) : PagedListAdapter<RecentMessage, ViewHolder>(DIFF_CALLBACK) {

        private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.tab_row_call, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            getItem(position)?.also { recentMessage ->
                val name = recentMessage.displayName.takeUnless { it.isNullOrEmpty() } ?: recentMessage.chatWith
                viewHolder.title.text = name
                viewHolder.initials.text = name.take(1)

                val requestOptions = RequestOptions.circleCropTransform()
                    .placeholder(Utils.generateOvalDrawable(name))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(viewHolder.itemView)
                    .load(recentMessage.logoUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            viewHolder.initials.visibility = View.VISIBLE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            viewHolder.initials.visibility = View.INVISIBLE
                            return false
                        }
                    })
                    .apply(requestOptions)
                    .into(viewHolder.logo)

                viewHolder.typeIcon.setImageResource(
                    if (recentMessage.isPrivateChat) R.drawable.icon_chat_private else R.drawable.icon_chat_group)
                viewHolder.typeText.text = recentMessage.message?.text.orEmpty()
                viewHolder.circle.visibility = if (recentMessage.unreadMessagesCount > 0) View.VISIBLE else View.INVISIBLE
                viewHolder.date.text = simpleDateFormat.format(recentMessage.date)

                viewHolder.itemView.setOnClickListener {
                    itemClickSubject.onNext(recentMessage)
                }
            }
        }

        companion object {
            /**
             * A conversation is one row per chat partner.
             */
            private val DIFF_CALLBACK: DiffUtil.ItemCallback<RecentMessage> = object : DiffUtil.ItemCallback<RecentMessage>() {
                override fun areItemsTheSame(oldItem: RecentMessage, newItem: RecentMessage): Boolean {
                    return oldItem.chatWith == newItem.chatWith
                }

                override fun areContentsTheSame(oldItem: RecentMessage, newItem: RecentMessage): Boolean {
                    return oldItem == newItem
                }
            }
        }
    }
}
