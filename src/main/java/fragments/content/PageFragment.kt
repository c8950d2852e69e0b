package fragments.content

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import entries.mapping.datasource.DataSource
import entries.mapping.datasource.Page

abstract class PageFragment : Fragment() {
  companion object {
    const val keyPage = "keyPage"
  }

  /**
   * This is the page that will display the content in the fragment.
   */
  var page : Page? = null

  /**
   * This is the data source used to build the application pages.
   */
  protected var dataSource : DataSource? = null

  /**
   * Called when the fragment is created.
   *
   * @param savedInstanceState Bundle that contains the saved state of the fragment.
   */
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)

    arguments?.let {
      page = it.getParcelable(keyPage)
      dataSource = it.getParcelable("keyDataSource")
    }

    if (dataSource == null) {
      parentFragment?.arguments?.let {
        dataSource = it.getParcelable("keyDataSource")
      }
    }
  }

  /**
   * This function updates the action bar according to the display settings of the current fragment's page. If the
   * fragment's page doesn't show the action bar, it is hidden from view.
   */
  fun updateActionBar() {
    if (activity is AppCompatActivity) {
      val supportActionBar = (activity as AppCompatActivity).supportActionBar

      page?.let { page ->
        if (!page.showActionBar) {
          supportActionBar?.hide()

          return
        }
      }

      supportActionBar?.show()
    }
  }

  /**
   * Starts an activity
   *
   * @param intent Intent to be used to start the activity.
   * @param page Page object that specifies animation for launching the activity.
   */
  fun startActivity(intent : Intent, page : Page?) {
    startActivity(intent)
    activity?.let { activity ->
      page?.animation?.let { animation -> activity.overridePendingTransition(animation.enter, animation.exit) }
    }
  }
}
