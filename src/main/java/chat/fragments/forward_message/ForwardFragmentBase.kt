/*
 * Builds a searchable list of places a message can be forwarded to. It merges contacts and, unless
 * group chats are excluded, recent chats from the database into one list shown in a RecyclerView.
 * Because the two database observables are joined with combineLatest, any emission from either
 * rebuilds the merged list, refreshes the cached dataSource and resubmits it to the adapter.
 * Search text filters that cache after a 400 ms pause. Tapping an item hides the fragment through
 * the subclass, then reports the choice and the message to the registered listener.
 */
package chat.fragments.forward_message

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import components.CustomTextWatcher
import entities.data.common.Contact
import entities.data.common.Forward
import entities.data.common.RecentMessage
import entities.data.message.Message
import fragments.BaseFragment
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import net.talrolor.xmap.R
import utils.DBManager
import utils.RxHelper
import zenrolor.fragments.LoadingPageFragment
import zenrolor.interfaces.IOnActionHappened

/**
 * Subclasses supply hideFragment and may override expandBottomSheetDelayed. An initViews override
 * must call super, because onCreateView dereferences the views it binds.
 */
@Keep
abstract class ForwardFragmentBase : BaseFragment() {
    private var search: TextInputEditText? = null
    private var messageNoContacts: MaterialTextView? = null
    private var cleanSearch: AppCompatImageView? = null
    private var recyclerView: RecyclerView? = null

    private var excludeGroupChats: Boolean = false

    private var recyclerAdapter: ForwardAdapter? = null

    var disposables: CompositeDisposable = CompositeDisposable()
    private var listener: IOnActionHappened? = null
    /**
     * Holds the last full merged list. Filtering reads from here rather than from the adapter, so
     * clearing the search brings back every entry.
     */
    private var dataSource: MutableList<Forward> = mutableListOf()
    private var messageToForward: Message? = null

    /**
     * Both runnables are posted on this handler and removed from it in onDestroy.
     */
    private val handler = Handler()
    private val runnableFilter = Runnable {
        filterDataSource()
    }
    private val runnableExpandBottomSheet = Runnable {
        expandBottomSheetDelayed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            messageToForward = it.getParcelable("keyMessageToForward")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_user_contacts, container, false)

        // Must run first: the lines below use search and cleanSearch with !!, which throws if an
        // override skipped super.
        initViews(rootView, savedInstanceState)
        cleanSearch!!.visibility = View.INVISIBLE
        cleanSearch!!.setOnClickListener { search?.text?.clear() }
        search!!.hint = getString(R.string.search_chat)
        search!!.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                if (newText.isEmpty())
                    cleanSearch?.visibility = View.INVISIBLE
                else
                    cleanSearch?.visibility = View.VISIBLE

                // Each keystroke cancels the pending filter and reschedules it, so typing "ann"
                // quickly runs filterDataSource once, 400 ms after the last letter.
                handler.removeCallbacks(runnableFilter)
                handler.postDelayed(runnableFilter, 400)
            }
        })
        // Expansion is delayed 300 ms. In this class the hook does nothing.
        search!!.setOnClickListener {
            handler.postDelayed(runnableExpandBottomSheet, 300)
        }

        arguments?.let {
            excludeGroupChats = it.getBoolean(keyExcludeGroupChats)
        }

        //show loading page
        val loadingFragment = LoadingPageFragment.newInstance("Loading")
        // The loading page occupies container_forward until the first load result or failure
        // removes whatever fragment sits there.
        childFragmentManager.beginTransaction().add(R.id.container_forward, loadingFragment).commit()

        initRecyclerView()
        loadDataSource()
        return rootView
    }

    fun setOnContactSelectedListener(listener: IOnActionHappened) {
        this.listener = listener
    }

    override fun onDestroy() {
        // Cancels the database subscriptions and the item-click subscription.
        disposables.dispose()
        handler.removeCallbacks(runnableFilter)
        handler.removeCallbacks(runnableExpandBottomSheet)
        super.onDestroy()
    }

    private fun initRecyclerView() {
        // Without a context no adapter is created, so no list is shown and clicks are never
        // delivered.
        val context = context ?: return

        //create adapter
        val putSubject: PublishSubject<Forward> = PublishSubject.create()
        // The adapter pushes tapped items into the subject, and this subscription routes them to
        // onItemCLick.
        disposables.add(putSubject.subscribe { onItemCLick(it) })
        recyclerAdapter = ForwardAdapter(putSubject)

        //init
        recyclerView?.let {
            it.adapter = recyclerAdapter
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(context)
        }
    }

    private fun onItemCLick(forward: Forward) {
        val bundle = Bundle()
        bundle.putParcelable("keyNewChat", forward)
        messageToForward?.let {
            bundle.putParcelable("keyMessageToForward", it)
        }

        hideFragment()

        // The bundle always carries keyNewChat. It carries keyMessageToForward only when that
        // argument was supplied.
        listener?.caught("action_on_contact_to_forward_selected", bundle)
    }

    private fun loadDataSource() {
        val context = context?.applicationContext ?: return
        val contacts = DBManager.Root.getInstance(context)
                .contactDao.loadObservable().map {
                    fromContactToForward(it)
                }

        // A single empty-list emission still lets combineLatest fire, since it waits for every
        // source to emit at least once.
        val recent = if (excludeGroupChats) {
            Observable.just(mutableListOf<Forward>())
        } else {
            DBManager.Root.getInstance(context)
                    .recentMessageDao.loadObservable().map {
                        fromRecentToForward(it)
                    }
        }

        // Emits once both sources have emitted, then again whenever either changes, always pairing
        // the latest lists.
        val disposable = Observable.combineLatest(contacts, recent, BiFunction<MutableList<Forward>, MutableList<Forward>, MutableList<Forward>> { t1, t2 ->
            zippingSources(t1, t2)
        }).compose(RxHelper().observableTransformer())
                .subscribe({ onNextLoadDataSource(it) },
                        { onFailLoadDataSource(it) })
        disposables.add(disposable)
    }

    private fun fromContactToForward(contacts: List<Contact>): MutableList<Forward> {
        val forwardList = mutableListOf<Forward>()

        // Deleted contacts are skipped. The contact name serves as both the display name and the
        // target, and every entry is a private chat.
        contacts.filter { !it.deleted }.forEach { forwardList.add(Forward(displayName = it.contactName, forwardTo = it.contactName, logoUrl = it.user?.logoUrl, isPrivateChat = true)) }

        return forwardList
    }

    private fun fromRecentToForward(recentMessages: List<RecentMessage>): MutableList<Forward> {
        val forwardList = mutableListOf<Forward>()

        // A null display name becomes "", which matches only an empty search, because "" does not
        // start with any non-empty prefix.
        recentMessages.forEach { forwardList.add(Forward(displayName = it.displayName?: "", forwardTo = it.chatWith, logoUrl = it.logoUrl, isPrivateChat = it.isPrivateChat)) }

        return forwardList
    }

    private fun zippingSources(sourceFirst: MutableList<Forward>, sourceSecond: MutableList<Forward>): MutableList<Forward> {
        // Contacts come first and distinctBy keeps the first occurrence. A contact "Bob" and a
        // recent chat "bob" therefore yield only the contact entry.
        return (sourceFirst
                .asSequence()
                .plus(sourceSecond)
                .distinctBy { it.forwardTo.toLowerCase(Locale.ROOT) }
                .toMutableList())
    }

    private fun onFailLoadDataSource(t: Throwable) {
        showMessage(R.string.failed_to_load_contacts)
        // Only the loading page is removed, so the list stays as it was.
        val fragment = childFragmentManager.findFragmentById(R.id.container_forward)
        if (fragment != null)
            childFragmentManager.beginTransaction().remove(fragment).commit()
    }

    private fun onNextLoadDataSource(it: MutableList<Forward>) {
        // The cache is refilled in place, so later filter runs see the new data.
        dataSource.clear()
        dataSource.addAll(it)
        if (it.isEmpty()) {
            messageNoContacts?.visibility = View.VISIBLE
        } else {
            messageNoContacts?.visibility = View.GONE
        }
        recyclerAdapter?.submitList(it)

        val fragment = childFragmentManager.findFragmentById(R.id.container_forward)
        if (fragment != null)
            childFragmentManager.beginTransaction().remove(fragment).commit()
    }

    private fun filterDataSource() {
        val text = search?.text ?: ""

        // Case-insensitive prefix match on displayName. An empty query keeps every entry.
        val newList = dataSource.filter { it.displayName.startsWith(text, true) }

        if (newList.isEmpty()) {
            messageNoContacts?.visibility = View.VISIBLE
        } else {
            messageNoContacts?.visibility = View.GONE
        }

        recyclerAdapter?.submitList(newList)
    }

    @CallSuper
    open fun initViews(rootView: View, savedInstanceState: Bundle?) {
        search = rootView.findViewById(R.id.search)
        cleanSearch = rootView.findViewById(R.id.img_clean_search)
        recyclerView = rootView.findViewById(R.id.recycler_user_contacts)
        messageNoContacts = rootView.findViewById(R.id.txt_no_contacts)
        // Stays hidden until the first load or filter decides whether the list is empty.
        messageNoContacts?.visibility = View.INVISIBLE

        // Clickable and focusable with an opaque background, so touches stop at this view instead
        // of reaching views beneath it.
        rootView.isClickable = true
        rootView.isFocusable = true
        rootView.setBackgroundColor(Color.WHITE)
    }

    /**
     * Hook run 300 ms after the search field is clicked. It is empty here.
     */
    open fun expandBottomSheetDelayed() {

    }

    companion object {
        /**
         * Boolean argument read in onCreateView. When true, recent chats are left out of the list.
         */
        const val keyExcludeGroupChats = "key_exclude_group_chats"
    }

    /**
     * Called before the listener is notified of a selection.
     */
    abstract fun hideFragment()
}
