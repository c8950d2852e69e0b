package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.textview.MaterialTextView
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R

/**
 * A simple [Fragment] subclass.
 * Use the [FragmentBusinessNotFound.newInstance] factory method to
 * create an instance of this fragment.
 */
class FragmentBusinessNotFound : Fragment(),SupportBottomSheet {
    /**
     * Empty until onCreate reads the arguments; getTitle returns this value.
     */
    private var nameBusiness: String = ""
    private var errorDescription: String = ""

    override fun getTitle(): String {
        return nameBusiness
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The name must be set before updateTitle is called, because the parent reads it back
            // through getTitle.
            nameBusiness = it.getString(KEY_BUSINESS_NAME) ?: ""

            (parentFragment as? BottomSheetController)?.updateTitle()

            // Missing keys fall back to empty strings, so neither field is ever null.
            errorDescription = it.getString(KEY_BUSINESS_NAME_ERROR) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_business_not_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With an empty description, text_error keeps whatever text the layout gives it.
        if(!errorDescription.isEmpty()){
            val txtError: MaterialTextView = requireView().findViewById(R.id.text_error)
            txtError.text = errorDescription
        }
    }

    override fun caught(action: String, data: Bundle?) {

    }

    override fun appear() {

    }

    override fun leave() {

    }

    override fun canFinish(): Boolean = true

    override fun showDivider(): Boolean = true

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param name Business name shown as the title.
         * @param error Error description shown in the body.
         * @return A new instance of fragment FragmentBusinessNotFound.
         */
        fun newInstance(name: String = "", error:String = "") =
            FragmentBusinessNotFound().apply {
                // Both keys are always written, and the defaults are empty strings.
                arguments = Bundle().apply {
                    putString(KEY_BUSINESS_NAME, name)
                    putString(KEY_BUSINESS_NAME_ERROR,error)
                }
            }

        const val KEY_BUSINESS_NAME="KEY_BUSINESS_NAME"
        const val KEY_BUSINESS_NAME_ERROR = "KEY_BUSINESS_NAME_ERROR"
    }
}
