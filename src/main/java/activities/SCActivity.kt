/*
 * Hosts the main content screen and its options menu. On first creation it picks a navigation
 * fragment based on the data source passed in the intent. The menu can close the screen, refresh
 * every attached fragment that implements IRefresh, or open a dialog to change the bundle URL. A
 * valid new URL is saved to Preferences, SyncActivity is started with the URL, title and XMap flag
 * copied from this intent, and this activity finishes. A result for requestCodeChangeBundle with
 * RESULT_OK also restarts SyncActivity.
 */
package activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import bundle.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import contracts.IRefresh
import entries.Data
import entries.Preferences
import entries.mapping.datasource.DataSource
import fragments.NavigationBottomFragment
import fragments.NavigationTopFragment
import fragments.content.WebFragment
import io.reactivex.disposables.Disposable
import java.net.URI

class SCActivity : BaseActivityScApp() {

    private var disposable: Disposable? = null
    /**
     * Must match the request code checked in onActivityResult.
     */
    private val requestCodeChangeBundle = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sc)

        // start() runs only on first creation. After a recreation, the fragment manager restores
        // the fragments that were added earlier, so adding them again would create duplicates.
        if (savedInstanceState == null)
            start()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The Light theme gets the menu_main_dark menu, and every other theme gets
        // menu_main_light.
        if (themeId == R.style.Light)
            menuInflater.inflate(R.menu.menu_main_dark, menu)
        else
            menuInflater.inflate(R.menu.menu_main_light, menu)


        // When the keyXMap extra is true, the settings item is hidden, so the bundle URL cannot be
        // changed from this screen.
        if (intent.getBooleanExtra("keyXMap", false) && menu != null){
            val settings = menu.findItem(R.id.settings)
            settings?.isVisible = false
        }

        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {

            android.R.id.home -> finish()

            R.id.refresh -> supportFragmentManager.fragments.forEach {
                (it as? IRefresh)?.refresh()
            }

            R.id.settings -> {

                val view = layoutInflater.inflate(R.layout.layout_input_text, null)
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setTitle(R.string.bundle_url)
                dialogBuilder.setView(view)

                val editText = view.findViewById<TextInputEditText>(
                        R.id.textInput)
                // Declared before sync() because sync() cancels the dialog. It is only assigned at
                // create(), and sync() can run only through user input after the dialog is shown.
                lateinit var alertDialog: AlertDialog

                // Validates the entered URL. An empty value puts an error on the input layout and
                // keeps the dialog open. Otherwise the dialog closes, the URL is saved, and
                // SyncActivity replaces this screen.
                fun sync() {
                    val url = editText.text.toString()

                    if (url.isEmpty()) {
                        val textInputLayout = view.findViewById<TextInputLayout>(
                                R.id.textInputLayout)

                        textInputLayout.error = getString(R.string.required_field)
                        editText.requestFocus()

                        return
                    }

                    alertDialog.cancel()

                    Preferences.setBundleUrl(this, url)

                    val intent = Intent(this, SyncActivity::class.java)
                    intent.putExtra("extraBundleUrl", url)
                    intent.putExtra("extraTitle", this.intent.getStringExtra("keyTitle"))
                    intent.putExtra("extraXMap", this.intent.getBooleanExtra("keyXMap", false))
                    startActivity(intent)
                    finish()
                }

                editText.setText(Data.bundleUrl)

                // Preselect the path part of the URL
                try {
                    val uri = URI.create(
                            Data.bundleUrl)
                    val start = Data.bundleUrl.indexOf(uri.host) + uri.host.length + 1

                    editText.setSelection(start, start + uri.path.length - 1)
                } catch (e: Exception) {
                }

                // The keyboard's Done action runs the same validation as the OK button.
                editText.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sync()

                        true
                    } else {
                        false
                    }
                }

                // The listener is null here and set after show(), because getButton returns the
                // button only after the dialog is shown. Setting it this way keeps the dialog from
                // closing automatically when validation fails.
                dialogBuilder.setPositiveButton(
                        android.R.string.ok, null)
                dialogBuilder.setNegativeButton(
                        android.R.string.cancel, { dialog, _ ->
                    dialog.cancel()
                })

                alertDialog = dialogBuilder.create()

                // Keeps the soft keyboard open so the URL can be edited right away.
                alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                alertDialog.show()
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    sync()
                }

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }

        // The home and refresh cases reach this call after doing their work.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestCodeChangeBundle && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, SyncActivity::class.java))
            finish()
        }
    }

    /**
     * The fragment is chosen by the data source's navigation type. "tabs" and "customtabs" receive
     * all intent extras. "simple" gets a WebFragment for the page with id "index.html". Any other
     * value, or a missing data source, falls back to a WebFragment with no arguments.
     */
    private fun start() {
        val dataSource = intent.getParcelableExtra<DataSource>("keyDataSource")
        val navigation = dataSource?.navigationList
        val type = navigation?.type

        val fragment: Fragment

        when (type) {
            "tabs" -> {
                fragment = NavigationTopFragment()
                fragment.arguments = intent.extras
                supportFragmentManager.beginTransaction().add(R.id.navigationView,
                        fragment).commit()
            }

            "customtabs" -> {
                fragment = NavigationBottomFragment()
                fragment.arguments = intent.extras
                supportFragmentManager.beginTransaction().add(R.id.navigationView,
                        fragment).commit()
            }

            "simple" -> {
                fragment = WebFragment()
                val page = dataSource?.pageList?.firstOrNull {
                    it.id == "index.html"
                }

                // In this branch the data source came from the extras, so args is not null. The
                // container id, the page URI and the open-in-new-activity flag are added to the
                // extras the fragment receives.
                val args = intent.extras

                args?.putInt("keyContainerViewId", R.id.navigationView)
                args?.putParcelable("keyPageUri",
                        Uri.fromFile(Data.getFile(page?.id)))
                args?.putBoolean("keyOpenPageInNewActivity", true)

                fragment.arguments = args

                supportFragmentManager.beginTransaction().add(R.id.navigationView,
                        fragment).commit()
            }

            else -> supportFragmentManager.beginTransaction().add(R.id.navigationView,
                    WebFragment()).commit()
        }
    }
}
