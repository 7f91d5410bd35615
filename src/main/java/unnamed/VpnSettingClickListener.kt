/*
 * Clicks of the VPN settings page: 0 the title bar's confirm (applies the mode, node and export
 * picked on the page and goes back), 1 the back button (goes back without applying), 2 and 3 the
 * error layout's retry button and text (reload the node list).
 */
package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import com.bytedance.topgo.fragment.VpnSettingFragment

/**
 * The kind is fixed for each listener, and any kind other than 0 or 1 takes the reload branch.
 */
class VpnSettingClickListener(
    private val fragment: VpnSettingFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The choice is read from the page's adapters and selection before the page is
                // left.
                applySelection()
                fragment.findNavController().popBackStack()
            }
            1 -> fragment.findNavController().popBackStack()
            else -> {
                // The dialog stays up until the page's results call hideProgressIfIdle.
                fragment.showProgressDialog()
                fragment.refreshVpnLocations(true)
            }
        }
    }

    private fun applySelection() {
        val homeViewModel = fragment.homeViewModelRef
        val protocol = fragment.currentVpnProtocol
        // Both previous values are read before the view model is updated below, so the change
        // flags compare against the selection that was in effect.
        val previousMode = homeViewModel.currentVpnMode
        val previousNode = homeViewModel.currentVpnNode
        val name: String
        if (protocol == FinalVpnProtocol.PROXY) {
            val node = fragment.ztnaNodeAdapter?.getCurrentNode()
            if (node != null) {
                // The node is saved before its name is read back, so when the adapter has no
                // current node, the name of the node saved earlier is used.
                fragment.ztnaNodeViewModel.saveSelectedNode(node)
            }
            name = fragment.ztnaNodeViewModel.selectedNode.nodeName
        } else {
            // Any protocol other than PROXY or FULL uses the split adapter; with no adapter or no
            // current node, the current WireGuard node is kept.
            val adapter = if (protocol == FinalVpnProtocol.FULL) fragment.fullNodeAdapter else fragment.splitNodeAdapter
            name = adapter?.getCurrentNode() ?: homeViewModel.currentWireGuardNode
        }
        // No export picked counts as id 0: with 5 stored and none picked, 0 differs from 5, so 0
        // is saved and the change is reported.
        val exportId = fragment.selectedExport?.id ?: 0
        val exportChanged = exportId != VpnPrefs.getExportId()
        if (exportChanged) {
            VpnPrefs.saveExportId(exportId)
        }
        val modeChanged = protocol != previousMode
        val nodeChanged = name != previousNode
        // The export id is already saved at this point; with nothing changed, the router is not
        // called.
        if (!modeChanged && !nodeChanged && !exportChanged) {
            return
        }
        ZtnaSettingManager.getInstance().selectedMode = protocol
        homeViewModel.setCurrentVpnMode(protocol)
        homeViewModel.setNodeForMode(protocol, name)
        if (protocol.isWireGuard) {
            VpnPrefs.saveMode(protocol.vpnMode)
            VpnPrefs.saveNode(name)
        }
        UnifiedVpnRouter.getInstance(true, true).applySelectionChange(
            UnifiedVpnRouter.VpnSelectionChangeRequest(
                UnifiedVpnRouter.ChangeSource.VPN_SETTING_PAGE,
                protocol, name, modeChanged, nodeChanged, exportChanged
            )
        )
    }
}
