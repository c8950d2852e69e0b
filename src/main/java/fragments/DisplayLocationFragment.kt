/*
 * Runs a geocoding search on the typed text and lists each result as a clickable row. A chosen
 * place ends the activity with RESULT_OK and an Intent holding its latitude, its longitude and an
 * XPointAddress. search cancels any running request before starting a new one. showLocations
 * redraws the list and remembers the response for onSaveInstanceState. didClickLocationOnMap
 * builds the result.
 */
package fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import entities.data.map.CustomFeature
import entities.data.map.GeocodeResponse

import io.reactivex.disposables.Disposable

import map.ChangeCoordinatesActivity

import net.talrolor.xmap.R

import utils.Repository
import utils.RxHelper

import zenrolor.models.XPointAddress

/**
 * Finds places by the name or address typed in, and returns the one clicked to the activity's
 * caller: its coordinates and its address parts.
 */
class DisplayLocationFragment : BaseFragment() {

    /**
     * Set in onCreateView; reading it before that throws, as with the two views below.
     */
    private lateinit var etLocationName: EditText
    private lateinit var locationList: LinearLayout
    private lateinit var txtNoLocations: MaterialTextView

    /**
     * The last response shown. It stays null until a search or restore succeeds, so nothing is
     * saved before then.
     */
    private var locations: GeocodeResponse? = null
    private var searchDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_display_location, container, false)
        etLocationName = view.findViewById(R.id.et_location_name)
        locationList = view.findViewById(R.id.location_list)
        txtNoLocations = view.findViewById(R.id.txt_no_locations)

        view.findViewById<MaterialButton>(R.id.btn_search_location).setOnClickListener { search() }
        // Returns true only for the search action, which consumes it; any other action falls
        // through to the default handling.
        etLocationName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        // The found places survive recreation, so the list comes back without a new request.
        savedInstanceState?.getParcelable<GeocodeResponse>(keyLocations)?.also { showLocations(it) }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        locations?.also { outState.putParcelable(keyLocations, it) }
    }

    override fun onDestroyView() {
        // Cancels a pending search so its callback cannot reach views of a destroyed layout.
        searchDisposable?.dispose()
        super.onDestroyView()
    }

    private fun search() {
        val text = etLocationName.text.toString().trim()
        // Blank input sends no request, for example "   ", which trims to an empty string.
        if (text.isEmpty()) return
        // Disposing the previous request keeps a slower, older response from replacing the list of
        // a newer search.
        searchDisposable?.dispose()
        searchDisposable = Repository.tiles()
            .search(text)
            .compose(RxHelper().singleTransformer())
            .subscribe({ showLocations(it) }, { showMessage(it) })
    }

    /**
     * One row a place, labelled with its address; a click on it picks that place.
     */
    fun showLocations(response: GeocodeResponse) {
        locations = response
        // The old rows are removed first, so showing a second response replaces the list instead
        // of appending to it.
        locationList.removeAllViews()
        for (feature in response.features) {
            val row = layoutInflater.inflate(R.layout.item_display_location, locationList, false) as MaterialTextView
            // Falls back to the name when the label is null; if both are null the row is blank.
            row.text = feature.properties.label ?: feature.properties.name
            row.setOnClickListener(LocationClickListener(this, feature))
            locationList.addView(row)
        }
        // The no-results text appears only when the response has zero features.
        txtNoLocations.visibility = if (response.features.isEmpty()) View.VISIBLE else View.GONE
    }

    fun didClickLocationOnMap(customFeature: CustomFeature) {
        // A fragment that is not attached has no activity to return a result to, so it does
        // nothing.
        val activity = activity ?: return
        val intent = Intent()
        intent.putExtra(keyLatitude, customFeature.geometry.latitude)
        intent.putExtra(keyLongitude, customFeature.geometry.longitude)
        customFeature.properties.apply {
            // The address takes street, locality, region, postal code and country in that order;
            // any of them may be null.
            intent.putExtra(
                ChangeCoordinatesActivity.keyAddressParts,
                XPointAddress(street, locality, region, postalcode, country)
            )
        }
        // finish delivers this result to the caller that started the activity for a result.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    companion object {
        /**
         * These keys are public so the caller can read the coordinates out of the result Intent.
         */
        const val keyLatitude = "keyLocationCoordinatesLatitude"
        const val keyLongitude = "keyLocationCoordinatesLongitude"
        private const val keyLocations = "key_locations"
    }
}
