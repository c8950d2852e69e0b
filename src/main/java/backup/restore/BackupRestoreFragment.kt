/*
 * Restores the Backup passed in the "backup" argument and moves one screen through three states:
 * restoring, success and error. The view model receives only the backup name and reports back
 * through one of two callbacks. The host must implement BackupInteraction, and every way out ends
 * in done(). The progress bar's visibility also serves as the "restoring" flag that onBackPressed
 * reads, so each state handler sets it.
 */
package backup.restore

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import backup.Backup
import backup.BackupInteraction
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import fragments.BaseFragment
import java.net.UnknownHostException
import net.talrolor.xmap.R

/**
 * Define a fragment that restores backups.
 */
class BackupRestoreFragment: BaseFragment() {

    //References to image, progress bar, and message.
    private var image: AppCompatImageView? = null
    /**
     * These stay null until onCreateView. Every use goes through a safe call, so updates made
     * before the view exists do nothing.
     */
    private var progress: ContentLoadingProgressBar? = null
    private var message: MaterialTextView? = null
    private var action: MaterialButton? = null

    //A reference to `BackupInteraction`.
    private var backupInteraction: BackupInteraction? = null

    /**
     * @see Fragment.onAttach
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement BackupInteraction.
        backupInteraction = context as BackupInteraction
    }

    /**
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.layout_backup_restore, container, false)

        view?.let {

            // Uses the same key that newInstance writes. It is null when there are no arguments,
            // and restore then shows the error state.
            val backup = arguments?.getParcelable<Backup>("backup")

            // The views must be assigned before restore() runs, because restore writes to them
            // straight away.
            image = it.findViewById(mlib.R.id.image)
            message = it.findViewById(mlib.R.id.message)
            progress = it.findViewById(net.talrolor.calldoctors.R.id.progress)
            action = it.findViewById(R.id.action)

            //Now, let the magic happen...
            restore(backup)

            return it
        }
        // Reached only when inflate returned null, because the let block returns the view
        // otherwise.
        return null
    }

    /**
     * Restores the data associated with that `backup`.
     *
     * @param backup the backup data.
     */
    private fun restore(backup: Backup?) {

        if(backup == null) {
            // A bare Throwable is not an UnknownHostException, so the generic data-restore message
            // is shown.
            onRestoreError(Throwable())
            return
        }

        image?.setImageResource(R.drawable.icon_cloud_download)
        // A visible progress bar marks the restore as running, which is what onBackPressed checks.
        progress?.visibility = View.VISIBLE
        message?.setText(R.string.restoring_your_data)
        action?.setText(android.R.string.cancel)
        // While the restore is running, the button asks for confirmation instead of leaving at
        // once.
        action?.setOnClickListener {
            confirm()
        }

        // The view model is scoped to this fragment. Exactly one of the two lambdas updates the
        // screen once the restore ends.
        ViewModelProviders.of(this).get(BackupRestoreViewModel::class.java)
            .restore(backup.name,
                { onRestoreSuccess() },
                { error -> onRestoreError(error) }
            )
    }

    /**
     * This function is called when a backup's data is successfully restored.
     */
    private fun onRestoreSuccess() {
        image?.setImageResource(R.drawable.icon_cloud_done)
        // INVISIBLE lets onBackPressed call done() directly instead of asking for confirmation.
        progress?.visibility = View.INVISIBLE
        message?.setText(R.string.backup_was_successfully_restored)
        action?.setText(android.R.string.ok)
        action?.setOnClickListener {
            backupInteraction?.done()
        }
    }

    private fun onRestoreError(error: Throwable) {

        image?.setImageResource(R.drawable.icon_error)
        progress?.visibility = View.INVISIBLE
        // A host-lookup failure is reported as no network, without printing a stack trace.
        if(error is UnknownHostException) {
            message?.setText(R.string.no_network_connection)
        }
        else {
            message?.setText(R.string.data_restore_error)
            error.printStackTrace()
        }

        // In both error cases the user can still go on, and the button finishes the interaction.
        action?.setText(R.string.continue_without_backup)
        action?.setOnClickListener {
            backupInteraction?.done()
        }
    }

    /**
     * Asks for confirmation while restoring, otherwise finishes the interaction.
     */
    fun onBackPressed() {

        // A null progress bar (view not created) counts as restoring. For example, pressing back
        // before onCreateView opens the confirm dialog.
        val restoring = progress?.let { it.visibility == View.VISIBLE } ?: true
        if(restoring) {
            confirm()
        }
        else {
            backupInteraction?.done()
        }
    }

    /**
     * Shows a confirm cancel restore dialog.
     */
    private fun confirm() {

        // OK dismisses the dialog and then finishes the interaction through the host.
        val onPositiveClick = DialogInterface.OnClickListener {
            dialog, _ -> dialog.dismiss()

            backupInteraction?.done()
        }

        // Cancel only closes the dialog and leaves the screen in its current state.
        val onNeutralClick = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }

        // requireContext throws IllegalStateException if the fragment is not attached when the
        // dialog is requested.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.backup)
            .setMessage(R.string.cancel_restore)
            .setPositiveButton(android.R.string.ok, onPositiveClick)
            .setNegativeButton(android.R.string.cancel, onNeutralClick)
            .create()
            .show()
    }

    companion object {

        /**
         * Provides a new instance of `BackupRestoreFragment`.
         *
         * @param backup the backup to be restored.
         * @return a new instance of `BackupRestoreFragment`.
         */
        fun newInstance(backup: Backup): Fragment {
            val fragment = BackupRestoreFragment()
            val arguments = Bundle()
            // The key must match the one read in onCreateView. Fragment arguments are kept when
            // the fragment is recreated.
            arguments.putParcelable("backup", backup)
            fragment.arguments = arguments
            return fragment
        }
    }
}
