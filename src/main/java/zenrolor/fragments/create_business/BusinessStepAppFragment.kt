/*
 * Turns the virtual store step into an app step by treating the base layout's virtual store switch
 * as a "has app" toggle that shows or hides the app details container. The toggle is restored from
 * the view model's hasApp once the view exists, and written back to hasApp when the step saves its
 * info.
 */
package zenrolor.fragments.create_business

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import net.talrolor.xmap.R
import zenrolor.fragments.create_xpoint.XPointStepVirtualStoreFragment

class BusinessStepAppFragment : XPointStepVirtualStoreFragment() {

    private lateinit var containerAppDetails: ConstraintLayout
    private lateinit var swHasApp: SwitchMaterial

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Relies on the base creation having bound the lateinit views through findViews; touching
        // swHasApp or containerAppDetails before that throws.
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // The switch is forced visible and the details start hidden, so only a checked toggle
        // reveals them.
        swHasApp.visibility = View.VISIBLE
        containerAppDetails.visibility = View.GONE

        swHasApp.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) containerAppDetails.visibility = View.VISIBLE
            else containerAppDetails.visibility = View.GONE
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setting isChecked fires the listener from onCreateView, so a stored true also reveals
        // the details container.
        viewModel.hasApp.observe(viewLifecycleOwner) { hasApp ->
            swHasApp.isChecked = hasApp
        }
    }

    override fun findViews(view: View) {
        super.findViews(view)

        containerAppDetails = view.findViewById(R.id.container_app_details)
        // The virtual store switch of the base layout serves as the "has app" switch here
        swHasApp = view.findViewById(R.id.sw_has_virtual_store)
    }

    override fun addInfoToViewModel() {
        super.addInfoToViewModel()

        // Saved after the base step's fields so the toggle survives a return to this step through
        // the observer above.
        viewModel.hasApp.value = swHasApp.isChecked
    }
}
