/*
 * Shows the progress and outcome of creating or fetching a backup. The "action" argument set by a
 * factory method picks which request runs, or which stored list is shown. This happens in
 * onCreateView after the views are looked up, because every branch writes to them. Requests go
 * through view models scoped to this fragment and answer through success or error callbacks. Each
 * callback resets the text, the spinner and the buttons. The buttons either end the flow or start
 * a restore through the host activity cast in onAttach.
 */
package backup.availability

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import backup.Backup
import backup.Error
import backup.create.CreateBackupViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import fragments.BaseFragment
import net.talrolor.xmap.R
import retrofit2.HttpException

class BackupAvailabilityFragment : BaseFragment() {

    private var description: MaterialTextView? = null
    private var progress: ContentLoadingProgressBar? = null
    private var primaryAction: MaterialButton? = null
    private var secondaryAction: MaterialButton? = null

    /**
     * Set in onAttach; the cast throws if the host does not implement BackupAvailability.
     */
    private var backupAvailability: BackupAvailability? = null

    companion object {

        /**
         * Used with the "question" action, which shows an already known list without requesting it
         * again.
         */
        fun newInstance(action: String, backups: List<Backup>): Fragment {
            val fragment = BackupAvailabilityFragment()

            fragment.arguments = Bundle().also {
                it.putString("action", action)
                // Copied into an ArrayList because bundles store parcelable lists only as
                // ArrayList.
                it.putParcelableArrayList("backups", ArrayList(backups))
            }
            return fragment
        }

        fun newInstance(action: String): Fragment {
            val fragment = BackupAvailabilityFragment()

            fragment.arguments = Bundle().also {
                it.putString("action", action)
            }
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        backupAvailability = context as BackupAvailability
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.layout_backup_available, container, false)

        description = v.findViewById(net.talrolor.calldoctors.R.id.description)

        progress = v.findViewById(net.talrolor.calldoctors.R.id.progress)

        primaryAction = v.findViewById(R.id.primaryAction)

        secondaryAction = v.findViewById(R.id.secondaryAction)

        // Missing arguments or an unknown action fall to the generic error screen.
        when (arguments?.getString("action")) {
            "create" -> create()
            "requestBackup" -> requestBackup()
            "question" -> question()
            else -> onError()
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val icon = view.findViewById<AppCompatImageView>(mlib.R.id.image)

        // The next line casts this background to AnimationDrawable to start it, so the resource
        // must be an animation list.
        icon.setBackgroundResource(R.drawable.icon_cloud)

        (icon.background as AnimationDrawable).start()
    }

    // -----------------------------
    // region Methods

    private fun create() {
        // Both buttons are hidden while the request runs, so the user cannot end the flow or
        // restore until a callback shows them again.
        description?.setText(R.string.backup_in_progress)
        progress?.visibility = View.VISIBLE
        primaryAction?.visibility = View.INVISIBLE
        secondaryAction?.visibility = View.INVISIBLE

        // The callbacks are passed as references to this fragment's methods, and they update the
        // views looked up in onCreateView.
        ViewModelProviders.of(this)
            .get(CreateBackupViewModel::class.java)
            .createBackup(::onCreateBackupSuccess, ::onCreateBackupError)
    }

    private fun requestBackup() {
        description?.setText(R.string.getting_your_backup)
        progress?.visibility = View.VISIBLE
        primaryAction?.visibility = View.INVISIBLE
        secondaryAction?.visibility = View.INVISIBLE

        ViewModelProviders.of(this)
            .get(BackupAvailabilityViewModel::class.java)
            .requestBackup(::onRequestBackupSuccess, ::onRequestBackupError)
    }

    private fun question() {
        // Reads the list written by the two-argument factory; if it is absent, the generic error
        // screen is shown.
        val backups = arguments?.getParcelableArrayList<Backup>("backups")

        if (backups == null)
            onError()
        else onRequestBackupSuccess(backups)
    }

    // endregion

    // -----------------------------
    // region Callbacks

    // create

    private fun onCreateBackupSuccess() {
        // Marks the activity result OK so the launching screen can tell that a backup was created;
        // the error path leaves the result unchanged.
        activity?.setResult(Activity.RESULT_OK)

        description?.setText(R.string.backup_was_successfully_created)
        progress?.visibility = View.INVISIBLE

        primaryAction?.apply {
            visibility = View.VISIBLE
            setText(android.R.string.ok)
            setOnClickListener {
                backupAvailability?.done()
            }
        }

        secondaryAction?.visibility = View.INVISIBLE
    }

    private fun onCreateBackupError(exception: Throwable) {
        exception.printStackTrace()
        description?.setText(R.string.creating_backup_error)
        progress?.visibility = View.INVISIBLE

        primaryAction?.apply {
            visibility = View.VISIBLE
            setText(android.R.string.ok)
            setOnClickListener {
                backupAvailability?.done()
            }
        }

        secondaryAction?.visibility = View.INVISIBLE
    }

    // request backup

    private fun onRequestBackupSuccess(backups: ArrayList<Backup>) {
        // Restore passes the same list back, and the host then restores it directly or opens the
        // selector.
        description?.setText(R.string.you_have_backup)
        progress?.visibility = View.INVISIBLE

        primaryAction?.apply {
            visibility = View.VISIBLE
            setText(R.string.restore)
            setOnClickListener {
                backupAvailability?.restore(backups)
            }
        }

        // Skip ends the flow without restoring anything.
        secondaryAction?.apply {
            visibility = View.VISIBLE
            setText(R.string.skip)
            setOnClickListener {
                backupAvailability?.done()
            }
        }

    }

    private fun onRequestBackupError(exception: Throwable) {
        // Only HTTP failures carry a body to inspect; every other exception gets the generic
        // failure text.
        if (exception is HttpException) {
            val response = exception.response()

            // Null when there is no response or error body; the body can be read only once.
            val errorBodyAsString = response?.errorBody()?.string()

            // An unparseable body becomes null here, and Gson also returns null for a null string,
            // so both cases fall through to the generic message.
            val backupError = try {
                Gson().fromJson(errorBodyAsString, Error::class.java)
            } catch (e: JsonParseException) {
                null
            }

            // Code 0 means no backup exists, e.g. {"error":"…","errorCode":0}; any other code, or
            // a null result, shows the failure text.
            if (backupError?.errorCode == 0)
                description?.setText(R.string.you_do_not_have_a_backup_yet)
            else description?.setText(R.string.getting_backup_error)
        } else {
            exception.printStackTrace()
            description?.setText(R.string.getting_backup_error)
        }
        progress?.visibility = View.INVISIBLE

        primaryAction?.apply {
            visibility = View.VISIBLE
            setText(android.R.string.ok)
            setOnClickListener {
                backupAvailability?.done()
            }
        }
        secondaryAction?.visibility = View.INVISIBLE
    }

    /**
     * Fallback for a bad action or a missing backup list; its only button closes the flow.
     */
    private fun onError() {
        description?.setText(R.string.an_error_occurred_while_processing_the_request)
        progress?.visibility = View.INVISIBLE
        primaryAction?.apply {
            visibility = View.VISIBLE
            setText(android.R.string.ok)
            setOnClickListener {
                backupAvailability?.done()
            }
        }
        secondaryAction?.visibility = View.INVISIBLE
    }

    // endregion
}
