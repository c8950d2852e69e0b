/*
 * Shows a searchable list of TypePresenter items passed in through intent extras, and returns the
 * chosen item's key as the activity result. onCreate binds the views, reads the extras into
 * originalDataSource, attaches the search watcher, and then builds the adapter. The watcher
 * filters originalDataSource into dataSource. The adapter holds dataSource, so that list is
 * cleared and refilled in place rather than replaced. Selections the adapter emits on a
 * PublishSubject reach onSuccessSelectItem, and that subscription is disposed in onDestroy.
 */
package activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import constants.Constants
import entities.adapters.AdapterItemList
import entities.enums.TypeList
import extensions.getResIdIconByXPointType
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import zenrolor.models.TypePresenter

class DisplayListActivity : ActivityBase() {

    /**
     * Subscription to the selection subject; it is disposed in onDestroy so its callbacks stop
     * once the activity is gone.
     */
    private var disposable: Disposable? = null
    private var typeList = TypeList.NORMAL
    /**
     * Filtered items shown by the adapter; the adapter receives this same instance, so it must
     * only be mutated, never reassigned.
     */
    private val dataSource: MutableList<TypePresenter> = mutableListOf()
    /**
     * Unfiltered items read from the intent; every search filters from this list, so clearing the
     * query restores the full list.
     */
    private var originalDataSource: List<TypePresenter> = emptyList()
    private val className = DisplayListActivity::class.java.simpleName
    private var titleForList: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(net.talrolor.xmap.R.layout.activity_display_list)
        setSupportActionBar(findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Views must be bound before extractInputData, which sets txtNoItems, and before the
        // watcher and recycler use them.
        findViews()
        extractInputData()
        editSearch.addTextChangedListener(textWatcher)
        // Runs after extractInputData so the items and list type are known when the adapter and
        // divider are chosen.
        initRecycler()
        initToolBar()
    }

    /**
     * Up/home finishes the activity. Any non-null item is reported as handled, even an unknown id,
     * and a null item yields false.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return item?.let {
            when (item.itemId) {
                android.R.id.home -> {
                    finish()
                }
            }
            true
        } ?: false
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var editSearch: TextInputEditText
    private lateinit var toolBar: MaterialToolbar
    private lateinit var txtNoItems: MaterialTextView

    private fun findViews() {
        recyclerView = findViewById(net.talrolor.xmap.R.id.recyclerView)
        editSearch = findViewById(net.talrolor.calldoctors.R.id.edit_search)
        toolBar = findViewById(net.talrolor.calldoctors.R.id.toolbar)
        txtNoItems = findViewById(net.talrolor.xmap.R.id.txt_no_items)
    }

    private fun extractInputData() {
        intent?.let {
            // V1 carries plain strings that serve as both key and label, with an icon derived for
            // each; otherwise V2 must hold ready TypePresenter parcelables. If the chosen extra is
            // absent, the !! throws.
            originalDataSource = if (intent.hasExtra(keyDataSourceV1)) {
                intent.getStringArrayListExtra(keyDataSourceV1)!!.map { value ->
                    val defaultImageResource = intent.getIntExtra(
                        keyDefaultImg,
                        net.talrolor.xmap.R.drawable.icon_android
                    )
                    val type = intent.getStringExtra(keyType)
                    // With a type extra, the icon is looked up by that type and the value; without
                    // it, the value itself is passed as the type and null as the value.
                    val autoGenIcon = type?.let { t ->
                        baseContext.getResIdIconByXPointType(t, value, defaultImageResource)
                    } ?: baseContext.getResIdIconByXPointType(
                        value,
                        null,
                        defaultImageResource
                    )
                    TypePresenter(value, value, autoGenIcon)
                }
            } else {
                intent.getParcelableArrayListExtra<TypePresenter>(keyDataSourceV2)!!
            }
            // The message shows only when there are no items and a text was supplied; an empty
            // list without that extra shows nothing.
            if (originalDataSource.isEmpty() && intent.hasExtra(keyNoItemsText)) {
                txtNoItems.visibility = View.VISIBLE
                txtNoItems.text = intent.getStringExtra(keyNoItemsText) ?: ""
            } else {
                txtNoItems.visibility = View.GONE
            }
            typeList = TypeList.parseSafe(intent.getStringExtra(keyTypeList))
            titleForList = intent.getStringExtra(keyTitle)
        }
    }

    private fun initRecycler() {
        dataSource.addAll(originalDataSource)
        val notifier = PublishSubject.create<TypePresenter>()
        disposable = notifier.subscribe(this::onSuccessSelectItem, this::onFailSelectItem)
        adapter = AdapterItemList(dataSource, typeList, notifier)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        val decor = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // NORMAL lists use the plain divider and other types the inset one; a null drawable leaves
        // the decoration's default divider.
        val drawable = ContextCompat.getDrawable(
            this,
            if (typeList == TypeList.NORMAL)
                net.talrolor.xmap.R.drawable.recycler_divider
            else
                net.talrolor.xmap.R.drawable.insets_recycler_divider
        )
        drawable?.let { decor.setDrawable(it) }
        recyclerView.addItemDecoration(decor)
    }

    private fun initToolBar() {
        // Falls back to a fixed "Title" when no title extra was given.
        toolBar.title = titleForList ?: "Title"
        setSupportActionBar(toolBar)
        toolBar.setNavigationOnClickListener {
            finish()
        }
    }

    private lateinit var adapter: AdapterItemList

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Case-insensitive substring match on value, e.g. "ab" keeps "Cabin" and "LAB"; an
            // empty query keeps every item.
            s?.toString()?.let {
                val fl = originalDataSource.filter { ds ->
                    ds.value.contains(it, true)
                }
                dataSource.clear()
                dataSource.addAll(fl)
                adapter.notifyDataSetChanged()
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun onSuccessSelectItem(selected: TypePresenter) {
        val returnIntent = Intent()
        // The caller reads the selected key under keyResult together with RESULT_OK.
        returnIntent.putExtra(keyResult, selected.key)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Errors from the subject are only logged; no result is set and the activity stays open.
     */
    private fun onFailSelectItem(error: Throwable) {
        Log.e(
            Constants.GLOBAL_TAG,
            "$className.onFailItemSelected, ${error.localizedMessage}"
        )
    }

    /**
     * Intent extra keys shared with callers that start this activity and read its result.
     */
    companion object {
        const val keyDataSourceV1 = "key_data_source_v1"
        const val keyDataSourceV2 = "key_data_source_v2"
        const val keyResult = "key_result"
        const val keyTypeList = "key_type_list"
        const val keyNoItemsText = "key_no_items_text"
        const val keyTitle = "key_title"
        const val keyType = "key_type"
        const val keyDefaultImg = "key_default_img"
    }
}
