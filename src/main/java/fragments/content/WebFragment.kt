/*
 * Shows a content page in a WebView and takes over its link clicks. onCreateView runs after
 * PageFragment.onCreate has filled page and dataSource. It takes the URL from the keyPageUri
 * argument, or builds it from the file of the page's id. ViewClient then routes each link. Media
 * links open in an outside app, and other links either stack a new WebFragment in containerViewId
 * or launch WebActivity, passing on the data source, theme and title. The page's overlap value can
 * turn this routing off, and refresh reloads the last page URL.
 */
package fragments.content

import activities.WebActivity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import bundle.R
import contracts.IRefresh
import entries.Data
import entries.mapping.datasource.Page
import java.io.File

class WebFragment : PageFragment(), IRefresh {
  companion object {
    const val keyPageUri = "keyPageUri"
    const val keyContainerViewId = "keyContainerViewId"
    const val keyOpenPageInNewActivity = "keyOpenPageInNewActivity"
  }

  private var webView : WebView? = null
  private var pageUri : Uri? = null
  /**
   * Defaults to the activity's root content view when no container id is passed.
   */
  private var containerViewId = android.R.id.content
  private var openPageInNewActivity = false
  private var pageUrl = ""
  /**
   * While true, ViewClient routes links itself. A page's overlap string turns it off unless it
   * equals "true", ignoring case.
   */
  private var overlap = true

  override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View {
    val view = inflater.inflate(R.layout.layout_web_view, container, false)

    webView = view.findViewById(R.id.webView)

    arguments?.let {
      pageUri = it.getParcelable(keyPageUri)
      containerViewId = it.getInt(keyContainerViewId, android.R.id.content)
      openPageInNewActivity = it.getBoolean(keyOpenPageInNewActivity)
    }

    // When only a URI is given, the page is looked up by file name so that its overlap and
    // animation settings still apply.
    if (page == null) {
      if (pageUri == null) {
        // With neither a page nor a URI, a fixed message is shown and setup stops here, leaving
        // pageUrl empty so refresh does nothing.
        webView!!.loadData("<p align=\"center\">Page not found :(</p>", "text/html", "UTF-8")

        return view
      }

      pageUrl = pageUri.toString()
      page = findPage(pageUrl)
    } else if (pageUri == null) {
      // Builds a file: URI from the stored file for the page id.
      pageUrl = Data.getFile(page!!.id).toURI().toString()
    }

    page?.let {
      it.overlap?.let { overlap ->
        this.overlap = overlap.toBoolean()
      }
    }

    webView!!.apply {
      legacy(this, pageUrl)
      // Installed so that link navigations in this view go through ViewClient.
      webViewClient = ViewClient()
      loadUrl(pageUrl)
    }

    updateActionBar()

    return view
  }

  /**
   * This function finds a web page with a URL matching the provided URL.
   *
   * @param pageUrl The URL of the web page to find.
   *
   * @return The found web page, or null if no page is found.
   */
  private fun findPage(pageUrl : String) : Page? {
    // Only the last path segment is compared, ignoring case, against the end of each page id, and
    // the first match in list order wins. For example, "/x/docs/Intro.html" gives "Intro.html",
    // which matches an id "pages/intro.html".
    val id = File(pageUrl).name

    dataSource?.pageList?.let { pageList ->
      pageList.forEach { page ->
        page.id?.let { pageId ->
          if (pageId.endsWith(id, true)) {
            return page
          }
        }
      }
    }

    return null
  }

  /**
   * This is a function that configures the WebView.
   *
   * @param webView The WebView to configure.
   * @param url The URL of the page to load.
   */
  private fun legacy(webView : WebView, url : String) {
    webView.apply {
      contentDescription = url

      requestFocus(View.FOCUS_DOWN)

      settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        setGeolocationEnabled(true)
        // No caching, together with the clearCache call, means each load reads the content fresh.
        cacheMode = WebSettings.LOAD_NO_CACHE
        clearCache(true)
        setSupportZoom(false)
        displayZoomControls = false
        builtInZoomControls = false
        useWideViewPort = true
        loadWithOverviewMode = true
        allowUniversalAccessFromFileURLs = false
      }
    }
  }

  /**
   * This is an inner class that extends WebViewClient and overrides shouldOverrideUrlLoading. This allows the fragment
   * to handle certain URLs and perform actions such as opening files with the appropriate application or sending a
   * broadcast. It also allows the fragment to create a new fragment for a page or launch a new activity for it.
   */
  inner class ViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view : WebView?, url : String?) : Boolean {
      // Returning false lets the WebView load the link itself.
      if (!overlap) {
        return false
      }

      val uri = Uri.parse(url)

      // This marker URL only sends the actionOnChangeUrl broadcast, and nothing is loaded.
      if (uri?.toString() == "skippables:interstitial-show") {
        activity?.sendBroadcast(Intent("actionOnChangeUrl"))

        return true
      }

      // URLs with no path fall through to the final return false.
      uri?.path?.let { path ->
        val mimeType = when {
          (path.endsWith(".mp3")) -> { "audio/mp3" }
          (path.endsWith(".mp4")) -> { "video/mp4" }
          (path.endsWith(".pdf")) -> { "application/pdf" }
          else -> { null }
        }
        val page = findPage(path)

        if (mimeType != null) {
          context?.let { context ->
            val packageName = context.packageName
            val intent = Intent(Intent.ACTION_VIEW).apply {
              addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
              // File URLs, or URLs with no scheme, are wrapped by the packageName.SCFileProvider
              // authority so the receiving app can read them with the granted permission. Other
              // schemes are passed on unchanged.
              setDataAndType(if ((uri?.scheme ?: "file") == "file") FileProvider.getUriForFile(context, "$packageName.SCFileProvider", File(path)) else uri, mimeType)
            }

            startActivity(intent, page)

            return true
          }

          // Without a context, the media link is left to the WebView.
          return false
        }

        view?.hitTestResult?.let { hitTestResult ->
          if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
            // When the hit test reports UNKNOWN_TYPE, the WebView loads the URL itself instead of
            // opening a new screen.
            return false
          }
        }

        // A stacked fragment is used only when new-activity mode is off and the matched page has
        // no animation. Animations are applied only when an activity starts.
        if (!openPageInNewActivity && page?.animation == null) {
          val bundle = Bundle().apply {
            putInt(keyContainerViewId, containerViewId)
            putParcelable(keyPageUri, uri)
            putParcelable("keyDataSource", dataSource)
            putParcelable("keyTheme", arguments?.getParcelable<Parcelable>("keyTheme"))
            putString("keyTitle", arguments?.getString("keyTitle"))
          }
          val webFragment = WebFragment().apply { arguments = bundle }

          // Added above the current fragment and put on the back stack, so Back returns to this
          // page.
          fragmentManager?.beginTransaction()
            ?.add(containerViewId, webFragment)
            ?.addToBackStack("javaClass")
            ?.commit()
        } else {
          val intent = Intent(context, WebActivity::class.java).apply {
            putExtra(keyPageUri, uri)
            putExtra("keyDataSource", dataSource)
            putExtra("keyTheme", arguments?.getParcelable<Parcelable>("keyTheme"))
            putExtra("keyTitle", arguments?.getString("keyTitle"))
          }

          startActivity(intent, page)
        }

        // Sent after either kind of navigation.
        activity?.sendBroadcast(Intent("actionOnChangeUrl"))

        return true
      }

      return false
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view : WebView?, request : WebResourceRequest?) : Boolean {
      // The request-based overload delegates to the string version, so both paths route links the
      // same way.
      return shouldOverrideUrlLoading(view, request?.url?.toString())
    }
  }

  /**
   * Refresh the WebView if url length is greater than 0.
   */
  override fun refresh() {
    // pageUrl is empty only when no page could be loaded.
    if (pageUrl.isNotEmpty()) {
      webView?.loadUrl(pageUrl)
    }
  }
}
