package eltavex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.data.Reseller
import eltavex.fragments.interfaces.MeOnMapCommunicationBack
import eltavex.models.MeOnMapService
import eltavex.view_models.MeOnMapServiceItem
import eltavex.view_models.MeOnMapViewModel
import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.MeonmapServiceItemBinding
import utils.Utils

/**
 * Service (category) chooser of step one. It lists the reseller's services with a check on the one
 * the shared MeOnMapViewModel holds; a tap binds the tapped service into that view model and goes
 * back to step one.
 */
class MeOnMapServiceFragment : MeOnMapBaseFragment(), MeOnMapCommunicationBack {

    companion object {
        fun newInstance() = MeOnMapServiceFragment()
    }

    private var meOnMapViewModel: MeOnMapViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = activity ?: return null
        meOnMapViewModel = ViewModelProviders.of(activity).get(MeOnMapViewModel::class.java)
        val recycler = inflater.inflate(R.layout.fragment_eltavex_service, container, false) as RecyclerView
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = ServiceAdapter(Reseller.services())
        return recycler
    }

    private fun onServiceChosen(service: MeOnMapService) {
        meOnMapViewModel?.bind(service.type, service.name, service.selected)
        didBackPressFromActivity()
    }

    /**
     * Back leaves the chooser without changing the chosen service.
     */
    override fun didBackPressFromActivity() {
        activity?.supportFragmentManager?.popBackStack()
    }

    private inner class ServiceAdapter(private val services: List<MeOnMapService>) :
        RecyclerView.Adapter<ServiceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder =
            ServiceViewHolder(MeonmapServiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
            val service = services[position]
            val binding = holder.binding
            // Only the service the view model holds now shows the check mark.
            val chosen = service.type == meOnMapViewModel?.type
            binding.viewModel = MeOnMapServiceItem(service.name, if (chosen) View.VISIBLE else View.INVISIBLE)
            binding.logo.setImageResource(Utils.getMeOnMapTypeId(binding.root.context, service.type))
            binding.executePendingBindings()
            binding.root.setOnClickListener { onServiceChosen(service) }
        }

        override fun getItemCount(): Int = services.size
    }

    private class ServiceViewHolder(val binding: MeonmapServiceItemBinding) : RecyclerView.ViewHolder(binding.root)
}
