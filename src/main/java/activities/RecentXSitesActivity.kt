/*
 * Shows the stored recent sites as a list, lets the user add one through a URL dialog, and opens a
 * tapped site in SyncActivity. Database rows come in through the dao's load stream, get wrapped in
 * RecentXSitePresenter objects that carry a checked flag, and are passed to the Adapter. The
 * Adapter does not call the activity directly: it pushes taps and long presses into two
 * PublishSubjects, and onClick and onLongClick subscribe to them. A long press switches the
 * adapter into selection mode. The options menu, the FAB and the checkboxes follow that mode.
 * Every Rx subscription is added to disposables and released in onDestroy.
 */
package activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import entities.data.common.RecentXSite
import entities.room.databases.DeviceDatabase
import extensions.getResIdIconByXPointType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import utils.DBManager
import utils.RxHelper

@Suppress("LocalVariableName")
class RecentXSitesActivity : ActivityBase() {

    /**
     * Collects the click, long-click, load, insert and delete subscriptions so that one dispose
     * call in onDestroy ends them all.
     */
    val disposables = CompositeDisposable()

    var deviceDatabase: DeviceDatabase? = null

    /**
     * Created in onCreate. Its inSelection flag is the one switch for selection mode, which
     * onCreateOptionsMenu, onBackPressed, onClick and onLongClick all read.
     */
    private var adapter: Adapter? = null

    /**
     * Read only by onCreateOptionsMenu, to choose between showing selectAll and showing clear
     * while selection mode is on.
     */
    private var selectAllPressed = false

    /**
     * The floating button that opens the add-site dialog. It is hidden while selection mode is on
     * and shown again when the mode ends.
     */
    private var newXSite: View? = null

    private var emptinessImage: AppCompatImageView? = null

    private var emptinessText: MaterialTextView? = null

    /**
     * The presenters last passed to submitList. The adapter holds these same objects, so setting
     * isChecked here shows up in the rows the next time they are rebound.
     */
    private var dataSource: List<RecentXSitePresenter> = emptyList()

    private var selectAll: MenuItem? = null

    private var clear: MenuItem? = null

    /**
     * The two subjects must exist before the Adapter is built, because the Adapter keeps them and
     * emits into them from its row listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_x_sites)
        val toolbar: MaterialToolbar = findViewById(net.talrolor.calldoctors.R.id.toolbar)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        emptinessImage = findViewById(R.id.emptinessImage)
        emptinessText = findViewById(R.id.emptinessText)
        newXSite = findViewById(R.id.newXSite)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each emission is a presenter from a tapped row or a tapped checkbox; onError only prints
        // the stack trace.
        @Suppress("LocalVariableName")
        val onClickSubject = PublishSubject.create<RecentXSitePresenter>()
        val onClickDisposable = onClickSubject.subscribe(::onClick, ::onError)
        disposables.add(onClickDisposable)

        @Suppress("LocalVariableName")
        val onLongClickSubject = PublishSubject.create<RecentXSitePresenter>()
        val onLongClickDisposable = onLongClickSubject.subscribe(::onLongClick, ::onError)
        disposables.add(onLongClickDisposable)

        adapter = Adapter(onClickSubject, onLongClickSubject)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        deviceDatabase = DBManager.Device.getDatabase(applicationContext)
        val recentXSiteQuery = deviceDatabase?.recentXSiteDao
        // Every list the dao's load stream delivers goes to onDataSourceChanged; errors are
        // printed. The `!!` throws if getDatabase gave null.
        val load = recentXSiteQuery!!.load()
            .compose(RxHelper().observableTransformer())
        val onDataSourceDisposable = load.subscribe(::onDataSourceChanged, ::onError)
        disposables.add(onDataSourceDisposable)
        // Both empty-state views start hidden. onDataSourceChanged shows them once a list with no
        // items arrives.
        emptinessImage?.visibility = View.GONE
        emptinessText?.visibility = View.GONE
        newXSite?.setOnClickListener {
            onNewBundleClick()
        }
    }

    /**
     * Runs again after every invalidateOptionsMenu call. Outside selection mode, selectAll, clear
     * and delete are all hidden. Inside it, delete is shown, along with either clear or selectAll
     * depending on selectAllPressed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recent_x_site, menu)
        if (menu != null) {
            selectAll = menu.findItem(R.id.selectAll)
            clear = menu.findItem(R.id.clear)
            val delete = menu.findItem(net.talrolor.calldoctors.R.id.delete)
            if (adapter?.inSelection == true) {
                if (selectAllPressed) {
                    selectAll?.isVisible = false
                    clear?.isVisible = true
                } else {
                    selectAll?.isVisible = true
                    clear?.isVisible = false
                }
                delete.isVisible = true
            } else {
                selectAll?.isVisible = false
                clear?.isVisible = false
                delete?.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each branch returns the result of super. selectAll and clear set isChecked on every
     * presenter and swap which of the two items is visible. Because the diff ignores isChecked,
     * they call notifyDataSetChanged so every row rebinds.
     */
    override fun onOptionsItemSelected(item: MenuItem?) =
        when (item?.itemId) {
            R.id.selectAll -> {
                selectAll?.isVisible = false
                clear?.isVisible = true
                dataSource.forEach { element ->
                    element.isChecked = true
                }
                adapter?.notifyDataSetChanged()
                super.onOptionsItemSelected(item)
            }
            R.id.clear -> {
                selectAll?.isVisible = true
                clear?.isVisible = false
                dataSource.forEach { element ->
                    element.isChecked = false
                }
                adapter?.notifyDataSetChanged()
                super.onOptionsItemSelected(item)
            }
            net.talrolor.calldoctors.R.id.delete -> {
                // Only the checked presenters are passed to delete, as their RecentXSite records.
                // This branch changes no rows itself, so the list on screen changes when load
                // sends a new list.
                val selectedList = dataSource.filter { it.isChecked }
                delete(selectedList.map { it.recentXSite })
                super.onOptionsItemSelected(item)
            }
            android.R.id.home -> {
                finish()
                super.onOptionsItemSelected(item)
            }
            else -> if (item != null) super.onOptionsItemSelected(item) else false
        }

    /**
     * While in selection mode, Back only leaves the mode: it hides the checkboxes, shows the FAB
     * again and rebuilds the menu. Otherwise, or if there is no adapter, Back behaves normally.
     */
    override fun onBackPressed() {
        adapter?.let { adapter ->
            if (adapter.inSelection) {
                adapter.inSelection = false
                adapter.notifyDataSetChanged()
                newXSite?.visibility = View.VISIBLE
                invalidateOptionsMenu()
            } else {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    /**
     * alertDialog is lateinit because onSubmit and the text watcher refer to it before it is
     * assigned. They only run after show(), and by then it has been set.
     */
    private fun onNewBundleClick() {
        lateinit var alertDialog: AlertDialog
        // Inserts a RecentXSite built from the URL. If deviceDatabase is null it does nothing. A
        // failed insert is only printed, and the dialog is already closed by then.
        val onOk: (String) -> Unit = {
            val database = deviceDatabase
            if (database != null) {
                val recentXSite = RecentXSite(it)
                val recentXSiteDao = database.recentXSiteDao
                val disposable = recentXSiteDao.insert(recentXSite)
                    .compose(RxHelper().singleTransformer())
                    .subscribe(
                        {},
                        { error ->
                            error.printStackTrace()
                        }
                    )
                disposables.add(disposable)
            }
        }
        val view = layoutInflater.inflate(R.layout.layout_new_x_site, null)
        val layout: TextInputLayout = view.findViewById(R.id.textInputLayout)
        val input: TextInputEditText = view.findViewById(R.id.textInput)
        // Shared by the positive button and the keyboard Done action. The dialog is dismissed only
        // when the text is a URL; otherwise the error stays on the field and the dialog stays
        // open.
        val onSubmit: () -> Unit = {
            val url = input.text.toString()
            when {
                // matches() needs the whole text to fit the pattern, so a URL with other words
                // around it is rejected.
                Patterns.WEB_URL.matcher(url).matches() -> {
                    alertDialog.dismiss()
                    onOk(url)
                }
                else -> {
                    layout.error = getString(R.string.invalid_url)
                }
            }

        }
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            // Any edit clears the shown error. The Add button is enabled only while the field has
            // at least one character, so clearing the field disables it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                layout.error = null
                val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button.isEnabled = s != null && s.isNotEmpty()
            }
        })

        // Done on the keyboard submits the same way as the button. Returning true consumes the
        // action; any other action is left to the default handling.
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmit.invoke()
                true
            } else {
                false
            }
        }
        input.requestFocus()
        // Validation runs in the show listener so that an invalid url keeps the dialog open
        val onAddClick: (DialogInterface, Int) -> Unit = { _, _ ->
        }
        val onCancelClick: (DialogInterface, Int) -> Unit = { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.add_x_site)
            .setView(view)
            .setCancelable(true)
            .setPositiveButton(R.string.add, onAddClick)
            .setNegativeButton(android.R.string.cancel, onCancelClick)
            .create()
        alertDialog = dialog
        // getButton can return the button only once the dialog is showing. The button starts
        // disabled because the field is empty at first.
        alertDialog.setOnShowListener {
            val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.isEnabled = false
            button.setOnClickListener {
                onSubmit.invoke()
            }
        }
        // Asks for the soft keyboard to be open when the dialog appears, so the focused field can
        // be typed into at once.
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        alertDialog.show()
    }

    private fun onError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * If an empty list arrives while selection mode is on, onBackPressed is called to leave the
     * mode, since nothing is left to select.
     */
    private fun onDataSourceChanged(dataSource: List<RecentXSite>) {
        if (dataSource.isEmpty()) {
            emptinessImage?.visibility = View.VISIBLE
            emptinessText?.visibility = View.VISIBLE
            adapter?.let { adapter ->
                if (adapter.inSelection) {
                    onBackPressed()
                }
            }
        } else {
            emptinessImage?.visibility = View.GONE
            emptinessText?.visibility = View.GONE
        }
        // New presenters are built for each list, with isChecked false, so every check mark is
        // cleared whenever load emits.
        this.dataSource = dataSource.map {
            RecentXSitePresenter(it)
        }
        adapter?.submitList(this.dataSource)
    }

    /**
     * In selection mode, this flips isChecked on the presenter that equals the tapped one.
     * Data-class equality compares only recentXSite, so the matching element is found even if it
     * is a different object.
     */
    private fun onClick(recentXSitePresenter: RecentXSitePresenter) {
        adapter?.let { adapter ->
            if (adapter.inSelection) {
                /**
                 * Toggle the clicked item if we are in selection mode
                 */
                dataSource.forEach { element ->
                    if (element == recentXSitePresenter) {
                        element.isChecked = !recentXSitePresenter.isChecked
                    }
                }
            } else {
                /**
                 * If we are in normal mode then let's open the site
                 */
                val intent = Intent(this, SyncActivity::class.java)
                // A null or empty businessTitle falls back to the x_site string. For example, a
                // title of "" opens the screen titled with that string.
                val title = recentXSitePresenter.recentXSite.businessTitle?.run {
                    if (isNullOrEmpty()) {
                        getString(R.string.x_site)
                    } else {
                        this
                    }
                } ?: getString(R.string.x_site)
                // SyncActivity receives the site's url, the title worked out above, and extraXMap
                // set to true.
                intent.putExtra("extraBundleUrl", recentXSitePresenter.recentXSite.url)
                intent.putExtra("extraTitle", title)
                intent.putExtra("extraXMap", true)
                startActivity(intent)
            }
        }

    }

    /**
     * A long press switches selection mode on or off. On entry, only the pressed row is checked.
     * On exit, the isChecked flags stay as they were, but the checkboxes are hidden.
     */
    private fun onLongClick(recentXSitePresenter: RecentXSitePresenter) {
        /**
         * Let's change the mode of selection
         */
        adapter?.let { adapter ->
            adapter.inSelection = !adapter.inSelection
            if (adapter.inSelection) {
                dataSource.forEach { element ->
                    element.isChecked = element == recentXSitePresenter
                }
            }
            adapter.notifyDataSetChanged()
        }
        /**
         * Manage the FAB button
         */
        newXSite?.visibility = if (adapter?.inSelection == true) View.GONE else View.VISIBLE
        // Makes onCreateOptionsMenu run again so the menu matches the new mode.
        invalidateOptionsMenu()
    }

    /**
     * If deviceDatabase is null, nothing happens. Removal is done in the dao, and a failure is
     * only printed.
     */
    private fun delete(recentXSites: List<RecentXSite>) {
        deviceDatabase?.let { database ->
            val onDelete: (Int) -> Unit = {}
            val onError: (Throwable) -> Unit = { error ->
                error.printStackTrace()
            }
            val disposable = database.recentXSiteDao.delete(recentXSites)
                .compose(RxHelper().singleTransformer())
                .subscribe(onDelete, onError)
            disposables.add(disposable)
        }
    }

    /**
     * Disposing first stops load and any pending insert or delete from calling back into a
     * destroyed activity.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * isChecked is declared in the body, not the constructor, so data-class equals and hashCode
     * ignore it. Two presenters for equal records are therefore equal whether or not they are
     * checked.
     */
    data class RecentXSitePresenter(val recentXSite: RecentXSite) {
        var isChecked = false
    }

    /**
     * Rows are diffed by url. Because the content check uses presenter equality, a change to
     * isChecked alone is never seen as a change, and callers force a rebind with
     * notifyDataSetChanged.
     */
    class Adapter(
        private val clickSubject: PublishSubject<RecentXSitePresenter>,
        private val longClickSubject: PublishSubject<RecentXSitePresenter>
    ) : ListAdapter<RecentXSitePresenter, ViewHolder>(DIFF_CALLBACK) {

        companion object {
            @Suppress("LocalVariableName")
            private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<RecentXSitePresenter>() {
                override fun areItemsTheSame(
                    oldItem: RecentXSitePresenter,
                    newItem: RecentXSitePresenter
                ) =
                    oldItem.recentXSite.url == newItem.recentXSite.url

                override fun areContentsTheSame(
                    oldItem: RecentXSitePresenter,
                    newItem: RecentXSitePresenter
                ) =
                    oldItem == newItem
            }
        }

        /**
         * Set from the activity and read on each bind to decide whether the row's checkbox is
         * visible and whether a tap flips it.
         */
        var inSelection = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_recent_x_site, parent, false)
            return ViewHolder(view)
        }

        /**
         * Called for each visible position. Every listener is set again here, so a recycled holder
         * never keeps the previous item's presenter.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val presenter = getItem(position)
            when {
                inSelection -> {
                    holder.checkBox.visibility = View.VISIBLE
                }
                else -> {
                    holder.checkBox.visibility = View.GONE
                }
            }
            val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, _ ->
                clickSubject.onNext(presenter)
            }
            // The listener is removed before isChecked is set, so setting it here does not fire a
            // click. A click would make onClick toggle the presenter a second time.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = presenter.isChecked
            holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener)
            // Rows with a null or empty businessTitle show the url instead.
            var text = presenter.recentXSite.businessTitle
            text = if (text.isNullOrEmpty()) {
                presenter.recentXSite.url
            } else {
                presenter.recentXSite.businessTitle
            }
            holder.primary.text = text
            // HH is the 24-hour clock, so 14:05 is shown as 14:05.
            holder.secondary.text = DateFormat.format("MMM dd HH:mm", presenter.recentXSite.date)
            // Works out a fallback icon from businessType, with app_icon_not_found as the default.
            // Glide uses it only when the logo URL fails to load.
            val imageResId = holder.itemView.context.getResIdIconByXPointType(
                presenter.recentXSite.businessType,
                null,
                R.drawable.app_icon_not_found
            )
            Glide.with(holder.itemView)
                .load(presenter.recentXSite.businessLogoUrl)
                .error(imageResId)
                .into(holder.logo)
            // In selection mode, the checkbox is flipped with its listener detached, and the
            // single click emitted afterwards is what makes onClick toggle isChecked. Outside
            // selection mode, the click opens the site.
            holder.itemView.setOnClickListener {
                if (inSelection) {
                    holder.checkBox.setOnCheckedChangeListener(null)
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                    holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener)
                }
                clickSubject.onNext(presenter)
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            holder.itemView.setOnLongClickListener {
                longClickSubject.onNext(presenter)
                true
            }
        }
    }

    /**
     * Finds the four child views once per inflated row, and onBindViewHolder reuses them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: MaterialCheckBox = view.findViewById(R.id.checkBox)
        val logo: AppCompatImageView = view.findViewById(R.id.logo)
        val primary: MaterialTextView = view.findViewById(R.id.primary)
        val secondary: MaterialTextView = view.findViewById(R.id.secondary)
    }
}
