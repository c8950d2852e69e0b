/*
 * Shows the backups from the fragment arguments as a list, newest first, and forwards a tapped
 * backup to the hosting context. Creating the view starts an Rx job that turns each backup into a
 * presenter by decoding its file name. On success the job installs the adapter, and destroying the
 * view disposes the job. Backups whose name cannot be decoded or split are logged and left out.
 */
package backup.selector

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import backup.Backup

import com.google.android.gms.common.util.Base64Utils

import components.MarginItemDecoration

import fragments.BaseFragment

import io.reactivex.Single
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.text.Charsets

import net.talrolor.xmap.R

import utils.RxHelper

class BackupSelectorFragment : BaseFragment() {

	private var recyclerView: RecyclerView? = null

	private var disposable: Disposable? = null

	private var backupSelector: BackupSelector? = null

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host must implement BackupSelector, otherwise this cast throws ClassCastException.
		backupSelector = context as BackupSelector
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Without the list argument, no view is created.
		val dataSource = arguments?.getParcelableArrayList<Backup>(DATA_SOURCE) ?: return null
		prepareDataSource(dataSource)
		val view = inflater.inflate(R.layout.layout_backup_selector, container, false)
		recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
		recyclerView!!.setHasFixedSize(true)

		val context = recyclerView!!.context
		recyclerView!!.addItemDecoration(MarginItemDecoration(context))
		recyclerView!!.layoutManager = LinearLayoutManager(recyclerView!!.context)
		return view
	}

	override fun onDestroyView() {
		// Disposing here keeps a late result from reaching the success or error callbacks.
		disposable?.dispose()
		disposable = null
		super.onDestroyView()
	}

	private fun prepareDataSource(dataSource: ArrayList<Backup>) {
		disposable = Single.fromCallable { startPrepare(dataSource) }
			.compose(RxHelper().singleTransformer())
			.subscribe(::prepareDataSourceSuccess, ::prepareDataSourceError)
	}

	private fun startPrepare(requestedDataSource: ArrayList<Backup>): ArrayList<BackupPresenter> {
		// Sorting by descending lastModified puts the newest backup first.
		val dataSource = requestedDataSource.sortedByDescending { it.lastModified }
		val result = ArrayList<BackupPresenter>()
		// Locale.ROOT keeps the month abbreviations the same on every device, and neither the day
		// nor the 24-hour hour gets a leading zero.
		val simpleDateFormat = SimpleDateFormat("d MMM yyyy H:mm", Locale.ROOT)
		val localBackup = getString(R.string.backup)
		for (backup in dataSource) {
			try {
				// The file name is URL-safe Base64 of underscore-separated fields
				val name = backup.name.replace(".json", "")
				val split = String(Base64Utils.decodeUrlSafeNoPadding(name), Charsets.UTF_8).split("_")
				// A name with fewer than three fields throws IndexOutOfBoundsException here, and
				// the catch logs it and leaves that backup out of the list.
				val title = "$localBackup ${split[1]} ${split[2]}"
				val date = simpleDateFormat.format(backup.lastModified)
				result.add(BackupPresenter(backup, title, date))
			} catch (error: Exception) {
				error.printStackTrace()
			}
		}
		return result
	}

	private fun prepareDataSourceSuccess(preparedDataSource: ArrayList<BackupPresenter>) {
		// The lambda reaches the host through backupSelector, which stays null until onAttach.
		recyclerView?.adapter = Adapter(preparedDataSource) { backup -> onBackupSelected(backup) }
	}

	private fun prepareDataSourceError(error: Throwable) {
		error.printStackTrace()
	}

	private fun onBackupSelected(backup: Backup) {
		backupSelector?.onBackupSelected(backup)
	}

	companion object {

		private const val DATA_SOURCE = "dataSource"

		/**
		 * Stores the list in the arguments so it can be read again after the fragment is
		 * recreated.
		 */
		fun newInstance(dataSource: ArrayList<Backup>): Fragment {
			val fragment = BackupSelectorFragment()
			val bundle = Bundle()
			bundle.putParcelableArrayList(DATA_SOURCE, dataSource)
			fragment.arguments = bundle
			return fragment
		}
	}
}
