/*
 * Feeds a fixed list of presenters into a RecyclerView, one row per entry, showing each title and
 * description and passing the row's backup to the callback when the row is tapped.
 */
package backup.selector

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import backup.Backup

import net.talrolor.xmap.R

class Adapter(
    private val dataSource: List<BackupPresenter>,
    private val onClick: (Backup) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

	override fun getItemCount(): Int = dataSource.size

	override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
		// attachToRoot is false because the RecyclerView attaches rows itself.
		val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_backup_row, viewGroup, false)
		return ViewHolder(view)
	}

	override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
		val presenter = dataSource[position]
		viewHolder.primary.text = presenter.title
		viewHolder.secondary.text = presenter.description
		viewHolder.itemView.setOnClickListener { onClick(presenter.backup) }
	}
}
