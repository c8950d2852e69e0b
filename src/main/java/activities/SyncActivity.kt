/*
 * Prepares a local content bundle, brings it up to date from a server, then hands the parsed page
 * list and theme to SCActivity. onCreate runs start on an IO thread through an Observable whose
 * Long values are percent progress, shown in a horizontal dialog on the main thread. start fixes
 * the order: init chooses the bundle URL and directory in Data, copyBundle seeds that directory
 * from packaged assets, sync downloads changed files and builds the DataSource, and theme parses
 * the style file. Cancelling the dialog or destroying the activity disposes the subscription,
 * which the download loop checks between files.
 */
package activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import entries.Data
import entries.Preferences
import entries.mapping.datasource.DataSource
import entries.mapping.datasource.Page
import entries.mapping.sync.Manifest
import entries.mapping.sync.Sync
import entries.mapping.theme.Theme

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import kotlin.math.roundToLong

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.simpleframework.xml.core.Persister

class SyncActivity : AppCompatActivity() {

    /**
     * Intent extra keys read by this activity; the bundle URL extra overrides the stored
     * preference, and the other two are forwarded to SCActivity under different keys.
     */
    companion object {
        const val extraBundleUrl = "extraBundleUrl"
        const val extraTitle = "extraTitle"
        const val extraXMap = "extraXMap"
    }

    private var progressDialog: ProgressDialog? = null
    private var disposable: Disposable? = null
    private val httpClient = OkHttpClient()
    /**
     * Set on the IO thread in sync and read on the main thread in onComplete; stays null when
     * app.xml cannot be parsed.
     */
    private var dataSource: DataSource? = null
    private var theme: Theme? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        progressDialog = ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setMessage(getString(bundle.R.string.syncing))
            setOnCancelListener { finish() }
            show()
        }

        // An exception thrown inside start reaches onError instead of onComplete, so the activity
        // stays open.
        disposable = Observable.create<Long> { start(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onNext, this::onError, this::onComplete)
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        // Disposing makes emitter.isDisposed true, which stops the download loop in compare after
        // the current file.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun start(emitter: ObservableEmitter<Long>) {
        init()
        copyBundle()
        sync(emitter)
        theme = theme()
        if (!emitter.isDisposed) emitter.onComplete()
    }

    private fun init() {
        try {
            val stringXml =
                resources.openRawResource(bundle.R.raw.sync).use { it.reader().readText() }

            val manifest = Persister().read(Manifest::class.java, stringXml)

            // A missing or empty extra falls back to the stored preference.
            val bundleUrl = intent.getStringExtra(extraBundleUrl).takeIf { !it.isNullOrEmpty() }
                ?: Preferences.getBundleUrl(this)

            // The packaged manifest's URL, or no URL at all, uses the shared "bundle" directory;
            // any other URL gets a directory under filesDir named by Data.bundleId.
            if (manifest.bundleUrl == bundleUrl || bundleUrl.isNullOrEmpty()) {
                Data.bundleUrl = manifest.bundleUrl ?: ""
                Data.bundleDirectory = File(
                    filesDir,
                    "bundle"
                )
            } else {
                Data.bundleUrl = bundleUrl

                Data.bundleDirectory = File(
                    filesDir,
                    Data.bundleId
                )
            }

        } catch (e: Exception) {

        }
    }

    private fun copyBundle() {
        // An existing directory counts as already seeded, so packaged assets are copied only on
        // first use of each directory.
        if (Data.bundleDirectory.exists()) return

        try {
            // Copies the asset tree below "bundle" into the bundle directory
            fun copyAssets(folder: String) {
                val list = assets.list(folder)
                // A path with no listed children is treated as a file; for example
                // "bundle/css/a.css" becomes "/css/a.css" after the prefix is removed and is
                // written below the bundle directory.
                if (list.isNullOrEmpty()) {
                    val name = folder.removePrefix("bundle")
                    val file = File(Data.bundleDirectory, name)
                    if (!file.parentFile.exists()) file.parentFile.mkdirs()
                    file.createNewFile()
                    assets.open(folder).use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                } else {
                    list.forEach { copyAssets(folder + File.separator + it) }
                }
            }

            Data.bundleDirectory.mkdirs()

            copyAssets("bundle")

            // The packaged manifest becomes the local manifest, so the next sync compares server
            // dates against the dates of the copied files.
            Data.syncXml.outputStream().use { output ->
                resources.openRawResource(bundle.R.raw.sync).use { input ->
                    input.copyTo(output)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // A partial copy is removed so the exists check above retries the whole copy on the
            // next start.
            Data.bundleDirectory.deleteRecursively()
        }
    }

    private fun theme(): Theme? {
        val theme: Theme? = try {
            val file = Data.getFile("appStyles.xml")
            Persister().read(Theme::class.java, file)
        } catch (e: Exception) {
            null
        }
        return theme
    }

    private fun sync(emitter: ObservableEmitter<Long>) {

        // Returns null instead of throwing for empty or malformed text.
        fun parseManifest(text: String?) = try {
            Persister().read(Manifest::class.java, text)
        } catch (e: Exception) {
            null
        }

        fun onManifest(manifest: Manifest?) {
            val xml = downloadXmlManifest()
            val downloadedManifest = parseManifest(xml)
            val executed = compare(manifest, downloadedManifest, emitter)
            // The downloaded manifest replaces the local one only when at least one file was
            // fetched and the work was not cancelled.
            if (executed && !emitter.isDisposed) {
                Data.syncXml.outputStream().use {
                    it.write(xml!!.toByteArray())
                }
            }
        }

        val xml = try {
            Data.syncXml.readText()
        } catch (e: Exception) {
            ""
        }

        // A missing or unparsable local manifest falls back to the packaged one, so files are
        // still compared against known dates.
        parseManifest(xml).apply {
            if (this == null) {
                onManifest(
                    parseManifest(
                        try {
                            resources.openRawResource(bundle.R.raw.sync).use { it.reader().readText() }
                        } catch (e: Exception) {
                            ""
                        }
                    )
                )
            } else {
                onManifest(this)
            }
        }

        try {
            dataSource = Persister().read(DataSource::class.java, Data.getFile("app.xml"))
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        val pageList = arrayListOf<Page>()
        // Pages from app.xml come first; the loops below only append to this list.
        dataSource?.pageList.apply { this?.let { pageList.addAll(it) } }

        (1..5).forEach {
            Data.getFile("tab$it.html").apply {
                // Inside apply, name is the file's name, so tab3.html is added only if it exists
                // on disk and no page already has the id tab3.html; within find, it is the Page,
                // not the loop index.
                if (pageList.find { it.id == name } == null && exists()) {
                    pageList.add(
                        Page(
                            "tab$it.html",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                    )
                }
            }
        }

        Data.getFile("index.html").apply {
            if (pageList.find { it.id == name } == null && exists()) {
                pageList.add(
                    Page(
                        "index.html",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                )
            }
        }

        dataSource?.pageList = pageList
    }

    private fun downloadXmlManifest(): String? {
        // The manifest is fetched with an empty form POST to the bundle URL plus a manifest path
        // segment; an unparsable URL returns an empty string and a network IOException returns
        // null.
        val httpUrl = HttpUrl.parse(Data.bundleUrl) ?: return ""
        val url = httpUrl.newBuilder()
            .addPathSegment("manifest")
            .build()
        val requestBody = FormBody.Builder().build()
        val request = Request.Builder().url(url).post(requestBody).build()
        return try {
            httpClient.newCall(request).execute().body()?.string()
        } catch (e: IOException) {
            null
        }
    }

    private fun compare(
        oldManifest: Manifest?,
        newManifest: Manifest?,
        emitter: ObservableEmitter<Long>
    ): Boolean {
        // Nothing is downloaded and false is returned when the downloaded manifest is missing, has
        // mustExit equal to "true", or has no sync list.
        if (newManifest == null) return false
        if (newManifest.mustExit == true.toString()) return false
        val syncList = newManifest.syncList ?: return false
        var executed = false

        for (i in syncList.indices) {
            if (emitter.isDisposed) return executed
            // Progress is the share of entries already handled; with 4 entries the values are 0,
            // 25, 50 and 75, so 100 is never emitted here.
            emitter.onNext((i.toDouble() / syncList.size * 100).roundToLong())

            val old = syncList[i]
            val new = oldManifest?.syncList?.firstOrNull { it.path == old.path }

            // Each downloaded-manifest entry is fetched when the local manifest has no entry with
            // the same path, the dates differ, or the file is missing on disk.
            if (new == null || new.date != old.date || !Data.getFile(old.path).exists()) {
                downloadFile(old)
                executed = true
            }
        }

        return executed
    }

    /**
     * Requiring the base plus a separator rejects paths that resolve outside the directory, such
     * as ../x, and siblings sharing its prefix, such as bundle2/x; canonical paths also resolve
     * symbolic links.
     */
    private fun isInsideBundle(file: File): Boolean = try {
        val base = Data.bundleDirectory.canonicalFile.path
        val target = file.canonicalFile.path
        target.startsWith(base + File.separator)
    } catch (e: IOException) {
        false
    }

    private fun downloadFile(sync1: Sync) {
        // Entries whose path would land outside the bundle directory are skipped without any
        // download.
        if (!isInsideBundle(Data.getFile(sync1.path))) return
        val httpUrl = HttpUrl.parse(Data.address) ?: return
        val url = httpUrl.newBuilder()
            .addPathSegments(Data.path)
            .addPathSegments(sync1.path)
            .query(Data.query)
            .build()
        val request = Request.Builder().url(url).build()
        try {
            val response = httpClient.newCall(request).execute()
            // A non-2xx response becomes an exception so the catch below runs, the same as for a
            // network failure.
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Unexpected response " + response.code())
            }
            response.body()?.byteStream()?.apply {
                use { input ->
                    Data.getFile(sync1.path).apply {
                        if (!parentFile.exists()) parentFile.mkdirs()
                        outputStream().use { out ->
                            input.copyTo(out)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Deleting leaves the file absent, so the next compare sees it missing and downloads
            // it again even when dates match.
            Data.getFile(sync1.path).delete()
        }
    }

    private fun onNext(progress: Long) {
        // Emitted values stay between 0 and 99, so the Int conversion cannot overflow.
        progressDialog?.progress = progress.toInt()
    }

    private fun onError(error: Throwable) {
        progressDialog?.dismiss()
        // The error message is shown in place and nothing is retried.
        Snackbar.make(findViewById(android.R.id.content), error.message.toString(), Snackbar.LENGTH_LONG)
            .show()
    }

    private fun onComplete() {
        // dataSource and theme may be null when their XML failed to parse; the title and the xmap
        // flag are passed on under new keys.
        startActivity(Intent(this, SCActivity::class.java).apply {
            putExtra("keyDataSource", dataSource)
            putExtra("keyTheme", theme)
            putExtra("keyTitle", intent.getStringExtra(extraTitle))
            putExtra("keyXMap", intent.getBooleanExtra(extraXMap, false))
        })
        finish()
    }
}
