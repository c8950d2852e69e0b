/*
 * Shows two buttons whose clicks are forwarded to the hosting context, which must implement
 * BackupForeword. onAttach keeps that context as the callback, and onCreateView inflates the
 * layout and connects each button to one of its two methods.
 */
package backup.foreword

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import net.talrolor.xmap.R

class BackupForewordFragment : Fragment() {

    //A reference to an instance of `BackupForeword`.
    private var backupForeword: BackupForeword? = null

    /**
     * @see Fragment.onAttach
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host does not implement BackupForeword, so any host
        // of this fragment has to implement it.
        backupForeword = context as BackupForeword
    }

    /**
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.layout_backup_foreword, container, false)

        val createBackup = view.findViewById<MaterialButton>(R.id.create_backup)
        val restoreFromBackup = view.findViewById<MaterialButton>(R.id.restore_from_backup)

        createBackup.setOnClickListener {
            // The safe call means a click does nothing while no callback is held.
            backupForeword?.createBackup()
        }

        restoreFromBackup.setOnClickListener {
            backupForeword?.restoreFromBackup()
        }

        return view
    }
}
