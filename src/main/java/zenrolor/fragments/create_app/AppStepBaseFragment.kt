/*
 * Drives the app-creation type step: the user picks a virtual-store type from a list parsed out of
 * a raw JSON resource, or enters a custom subtype. loadTypes fills the types list, which the
 * picker, the subtype observer and the result handler all read. When editing, it also shows the
 * saved subtype's label or the custom field. Picking a type opens DisplayListActivity with request
 * code 1, and onActivityResult writes the chosen key to businessType and toggles the custom field.
 * addTypeAndSubType later turns custom choices into businessType "custom_vs" with the typed
 * subtype, or clears subType for any other type.
 */
package zenrolor.fragments.create_app

import activities.DisplayListActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import entities.ResourceType
import entities.enums.TypeList
import io.reactivex.Single
import java.io.BufferedReader
import java.io.InputStream
import net.talrolor.xmap.R
import okhttp3.RequestBody
import okhttp3.ResponseBody
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import zenrolor.fragments.create_xpoint.XPointStepBaseFragment
import zenrolor.models.TypePresenter

class AppStepBaseFragment : XPointStepBaseFragment() {

    private var selectedTypeText: MaterialTextView? = null
    private var selectTypeButton: MaterialButton? = null
    private var customTypeLayout: TextInputLayout? = null
    private var customTypeText: TextInputEditText? = null
    /**
     * Type choices from the raw resource. The list stays empty until loadTypes succeeds, so the
     * picker and key checks see no types before then.
     */
    private var types = arrayListOf<TypePresenter>()
    private var copy = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        selectedTypeText = rootView?.findViewById(R.id.txt_selected_type)
        selectedTypeText?.setOnClickListener {
            onClickSelectType(it)
        }

        selectTypeButton = rootView?.findViewById(R.id.btn_select_type)
        selectTypeButton?.setOnClickListener {
            onClickSelectType(it)
        }

        customTypeLayout = rootView?.findViewById(R.id.txt_input_layout_subtype)
        customTypeText = rootView?.findViewById(R.id.et_subtype)

        customTypeLayout?.hint = getString(
            R.string.hint_subtype_x_point,
            getString(R.string.x_point_type_virtual_store)
        )

        // loadTypes runs after the views are looked up, because its success callback writes into
        // selectedTypeText and the custom-type views.
        populate()
        loadTypes()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears the free-text subtype for the custom markers and for any known type key, so only
        // unrecognised values appear as custom text. Before the types load, a known key is still
        // shown as text.
        viewModel.subType.observe(viewLifecycleOwner, Observer {
            when (it) {
                "custom", "custom_vs" -> {
                    etSubtype.setText("")
                }
                else -> {
                    if (types.any { it1 -> it1.key == it }) {
                        etSubtype.setText("")
                    } else {
                        etSubtype.setText(it)
                    }
                }
            }
        })
    }

    override fun saveRx(
        requestBody: RequestBody,
        accessToken: String
    ): Single<ResponseBody> {
        return Repository.MyArea
            .createInstance(null, RequestUtils.getCustomHttpClient())
            .editVirtualStoreStepOne("appnettoken $accessToken", requestBody)
    }

    override fun getTypeResourceId(): Int? {
        return R.raw.virtual_store_types
    }

    private fun loadTypes() {

        val single = Single.fromCallable {
            // The !! holds here because this class always returns a resource id.
            val inputStream: InputStream = resources.openRawResource(getTypeResourceId()!!)
            val json = inputStream.bufferedReader().use(BufferedReader::readText)
            val type = object : TypeToken<List<ResourceType>>() {}.type
            val tempArray = Gson().fromJson<List<ResourceType>>(json, type)

            val list: ArrayList<TypePresenter> = ArrayList()

            tempArray.forEach {
                // The default icon is kept when no drawable matches. For a key "games", the lookup
                // name is type_virtual_store_games.
                var resourceId = R.drawable.icon_android
                try {
                    val imageName = "type_virtual_store_${it.key}"
                    // getIdentifier returns 0 for an unknown name, so only a nonzero id replaces
                    // the default.
                    val id = resources.getIdentifier(imageName, "drawable", context?.packageName)

                    if (id != 0) {
                        resourceId = id
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                list.add(TypePresenter(it.key, it.value, resourceId))
            }

            return@fromCallable list
        }.compose(RxHelper().singleTransformer())

        val disposable = single.subscribe({
            types = it

            // Restores the display for an existing entry. A subtype that matches no type key
            // counts as custom: the custom label shows, the field is made visible, and the stored
            // text is filled in.
            if (viewModel.isEditing || copy) {
                val types = it.firstOrNull { mom ->
                    mom.key == viewModel.subType.value
                }

                if (types == null) {
                    selectedTypeText?.setText(R.string.type_custom)
                    customTypeLayout?.visibility = View.VISIBLE
                    customTypeText?.setText(viewModel.subType.value)
                } else {
                    selectedTypeText?.text = types.value
                }
            }
        }, {
            it.printStackTrace()
        })
        disposables.add(disposable)
    }

    private fun populate() {
    }

    private fun onClickSelectType(view: View) {
        val intent = Intent(view.context, DisplayListActivity::class.java)
        // Sends the currently loaded types, which may still be empty.
        intent.putParcelableArrayListExtra("key_data_source_v2", types)
        intent.putExtra("key_type_list", TypeList.WITH_IMAGE.toString())
        intent.putExtra("key_title", "Select Type")
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    override fun addTypeAndSubType() {
        // Any custom-style type ("custom", "custom_vs" or "app") collapses to "custom_vs" with the
        // typed subtype. For example, businessType "app" with the text "Chess" becomes "custom_vs"
        // with subtype "Chess".
        if (viewModel.businessType.value == "custom" || viewModel.businessType.value == "custom_vs" || viewModel.businessType.value == "app") {
            viewModel.businessType.value = "custom_vs"
            viewModel.subType.value = "${etSubtype.text}"
        } else {
            // For a listed type, the business type already holds the key, so subType is emptied.
            viewModel.subType.value = ""

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

            val value = data.getStringExtra("key_result")
            if (value != null) {
                // Choosing custom stores "custom_vs" and shows the field. Text that equals a known
                // key is cleared, so a leftover type key is not saved as custom text.
                if (value == "custom") {
                    viewModel.businessType.value = "custom_vs"
                    customTypeLayout?.visibility = View.VISIBLE
                    if (types.any { it.key == "${etSubtype.text}" }) {
                        etSubtype.setText("")
                    }
                } else {
                    viewModel.businessType.value = value
                    customTypeLayout?.visibility = View.GONE
                }
                // The label uses the matching type's display value. With no match, as with
                // "custom" when no type has that key, the raw key is shown instead.
                val types = types.firstOrNull { it1 ->
                    it1.key == value
                }
                if (types == null) {
                    selectedTypeText?.text = value
                } else {
                    selectedTypeText?.text = types.value
                }
            }
        }
    }

}
