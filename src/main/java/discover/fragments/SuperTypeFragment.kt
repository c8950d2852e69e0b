/*
 * Shows a menu of seven category tiles and routes each tap to the parent screen. Every tap handler
 * builds a new AllTypeFragment whose arguments carry one "type" string, then passes it with a
 * short tag to DiscoverFragment.superTypeFragmentCallback. The fragment keeps no state of its own.
 * It only works as a child of DiscoverFragment, because each handler casts parentFragment to that
 * class.
 */
package discover.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.textview.MaterialTextView
import fragments.BaseFragment
import net.talrolor.xmap.R

class SuperTypeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the returned view is attached by the framework. Running
        // the lookups inside apply makes findViewById search this inflated layout.
        return  inflater.inflate(R.layout.layout_super_type, container, false).apply {

            val eventsL = findViewById<CircularRevealLinearLayout>(R.id.events)
            val poi = findViewById<CircularRevealLinearLayout>(R.id.poi)
            val business = findViewById<CircularRevealLinearLayout>(R.id.business)
            // The tile with id eltavex is held as meOnMap and routed to on_eltavex, which sends
            // the tag "meonmap".
            val meOnMap = findViewById<CircularRevealLinearLayout>(R.id.eltavex)
            val app = findViewById<CircularRevealLinearLayout>(R.id.virtual_store)
            val incident = findViewById<CircularRevealLinearLayout>(R.id.incident)
            val helpRequest = findViewById<CircularRevealLinearLayout>(R.id.help_request)

            eventsL.setOnClickListener { on_events(it) }
            poi.setOnClickListener { on_poi(it) }
            business.setOnClickListener { on_business(it) }
            meOnMap.setOnClickListener { on_eltavex(it) }
            app.setOnClickListener { on_virtual_store(it) }
            incident.setOnClickListener { on_incident(it) }
            helpRequest.setOnClickListener { on_help_request(it) }
            // The label is the professional_name string resource with a literal "s" appended.
            findViewById<MaterialTextView>(R.id.eltavex_professional).text = getString(R.string.professional_name)+"s"

        }

    }

    /**
     * The view parameter is unused. The "type" argument always ends in an underscore while the tag
     * does not, e.g. "event_" versus "event". The cast throws if there is no parent or it is
     * another class.
     */
    private fun on_events(view: View) {
        val bundle = Bundle()
        bundle.putString("type", "event_")
        val frag = AllTypeFragment()
        frag.arguments = bundle
        (parentFragment as DiscoverFragment).superTypeFragmentCallback(frag, "event")
    }
    private fun on_poi(view: View) {
        val bundle = Bundle()
        bundle.putString("type", "poi_")
        val frag = AllTypeFragment()
        frag.arguments = bundle
        (parentFragment as DiscoverFragment).superTypeFragmentCallback(frag, "poi")

    }
    private fun on_business(view: View) {
        val bundle = Bundle()
        bundle.putString("type", "business_")
        val frag = AllTypeFragment()
        frag.arguments = bundle
        (parentFragment as DiscoverFragment).superTypeFragmentCallback(frag, "business")
    }
    /**
     * Here the type value "type_eltavex_" and the tag "meonmap" share no common stem, unlike most
     * handlers.
     */
    private fun on_eltavex(view: View) {
        val bundle = Bundle()
        bundle.putString("type", "type_eltavex_")
        val frag = AllTypeFragment()
        frag.arguments = bundle
        (parentFragment as DiscoverFragment).superTypeFragmentCallback(frag, "meonmap")
    }
    /**
     * The type value "type_virtual_store_" is paired with the tag "app".
     */
    private fun on_virtual_store(view: View) {
        val bundle = Bundle()
        bundle.putString("type", "type_virtual_store_")
        val frag = AllTypeFragment()
        frag.arguments = bundle
        (parentFragment as DiscoverFragment).superTypeFragmentCallback(frag, "app")
    }
    private fun on_incident(view: View) {
        val bundle = Bundle()
        bundle.putString("type", "incident_")
        val frag = AllTypeFragment()
        frag.arguments = bundle
        (parentFragment as DiscoverFragment).superTypeFragmentCallback(frag, "incident")
    }
    /**
     * The tag "helprequest" drops the underscore from the view id help_request.
     */
    private fun on_help_request(view: View) {
        val bundle = Bundle()
        bundle.putString("type", "helprequest_")
        val frag = AllTypeFragment()
        frag.arguments = bundle
        (parentFragment as DiscoverFragment).superTypeFragmentCallback(frag, "helprequest")
    }
}
