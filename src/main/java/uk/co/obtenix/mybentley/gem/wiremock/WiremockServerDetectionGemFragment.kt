/*
 * Shows the mock servers found on the local network and lets the user pick one. The fragment
 * starts discovery in the view model once the view exists and stops it when the view is destroyed.
 * Between resume and pause it holds a Wi-Fi multicast lock so multicast discovery packets are
 * received. The view model's server list is observed for the view's lifetime, and each change
 * replaces the adapter's list. Tapping a row hands that server to the view model and pops this
 * screen.
 */
package uk.co.obtenix.mybentley.gem.wiremock

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import de.ixmevex.bindables.addLifecycleObserverNotifying

import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.FragmentGemWiremockdetectionBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemGemWiremockServerBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment

class WiremockServerDetectionGemFragment : ToolBarViewModelFragment<WiremockServerDetectionGemViewModel>() {
    var subtitle: String? = null

    override val titleText: String
        get() = "Detect Custom URL"

    private val wifiManager = getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val multicastLock = wifiManager.createMulticastLock("multicastLock")

    companion object {
        fun newInstance(viewModel: WiremockServerDetectionGemViewModel): WiremockServerDetectionGemFragment {
            val gemFragment = WiremockServerDetectionGemFragment()
            gemFragment.viewModel = viewModel
            return gemFragment
        }
    }

    override fun onDestroyView() {
        viewModel.stopDiscovery()

        super.onDestroyView()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGemWiremockdetectionBinding.inflate(inflater, container, false)
        val adapter = WiremockServerAdapter(viewLifecycleOwner)
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }

        // The observer is tied to the view's lifecycle owner, so updates stop when the view is
        // destroyed. Each change swaps in the whole new list and refreshes every row.
        viewModel.serverList.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            adapter.setServers(viewModel.serverList.value)
            adapter.notifyDataSetChanged()
        }

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        multicastLock.release()
    }

    override fun onResume() {
        super.onResume()
        // With reference counting on, each acquire here is balanced by the one release in onPause,
        // so the lock is held only while the fragment is resumed.
        multicastLock.setReferenceCounted(true)
        multicastLock.acquire()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.startDiscovery()
    }

    inner class WiremockServerAdapter(private val lifecycleOwner: LifecycleOwner) : BindableAdapter<WiremockServer>() {
        /**
         * The adapter starts from the list present when it is created; later lists arrive only
         * through setServers.
         */
        private var servers: List<WiremockServer> = viewModel.serverList.value

        override val items: List<WiremockServer>
            get() = servers

        fun setServers(list: List<WiremockServer>) {
            this.servers = list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
            val binding = LayoutListItemGemWiremockServerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ServerViewHolder(binding, lifecycleOwner)
        }
    }

    inner class ServerViewHolder(val binding: LayoutListItemGemWiremockServerBinding, lifecycleOwner: LifecycleOwner)
        : BindableAdapter.BindableViewHolder<WiremockServer>(binding.root, lifecycleOwner) {
        override fun bindData(data: WiremockServer, editModeViewState: EditModeViewState<*>?) {
            super.bindData(data, editModeViewState)

            with(binding) {
                serverTitle.text = data.serverName
                serverSubtitle.text = data.hostAndPort
                // The click runs selectServer, which reports the choice before leaving this
                // screen; onDestroyView then stops discovery.
                container.setOnClickListener { selectServer(data) }
            }
        }

        private fun selectServer(data: WiremockServer) {
            viewModel.selectServer(data)
            popBackStack()
        }
    }
}
