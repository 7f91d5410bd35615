/*
 * Holds the ZTNA node list for the UI. Cached or freshly fetched nodes from the repository are run
 * through the speed tester and published on ztnaNodeList, and currentNodes keeps a copy of that
 * same list. If a refresh fails and returns no nodes, the error goes to ztnaNodeError and the list
 * is left as it was.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeRepository
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeSpeedTester
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeTestState
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel
import com.bytedance.topgo.base.vpn.ztna.ZtnaSelectedNode
import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseViewModel
import unnamed.ClearableLiveData
import kotlinx.coroutines.Dispatchers

class ZtnaNodeViewModel(application: Application) : BaseViewModel(application) {
    
    val ztnaNodeList = ClearableLiveData<List<ZtnaNodeUiModel>>()
    val ztnaNodeError = ClearableLiveData<Any?>()
    
    private val repository = ZtnaNodeRepository()
    private val speedTester = ZtnaNodeSpeedTester()
    /**
     * This mirrors the last list sent to ztnaNodeList. It is the default input for speedTest and
     * is written only inside this class.
     */
    var currentNodes: List<ZtnaNodeUiModel> = emptyList()
        private set
    
    /**
     * This is read from the repository on every access, so it reflects the latest saveSelectedNode
     * call.
     */
    val selectedNode: ZtnaSelectedNode
        get() = repository.getSelectedNode()
    
    init {
        PhysicalNetworkProvider.start(application)
        currentNodes = repository.getCachedNodes()
        // An empty cache is not published, so observers get no list at all rather than an empty
        // one.
        if (currentNodes.isNotEmpty()) {
            ztnaNodeList.value = currentNodes
        }
    }
    
    fun refreshNodes() {
        viewModelScope.launch {
            val cachedNodes = currentNodes.takeIf { it.isNotEmpty() }
            cachedNodes?.let { ztnaNodeList.value = it }
            
            val result = withContext(Dispatchers.IO) {
                repository.refreshNodes()
            }
            
            // An error with no nodes keeps the old list and only reports the error. Nodes that
            // arrive together with an error are still tested and shown.
            if (result.error != null && result.nodes.isEmpty()) {
                ztnaNodeError.value = result.error
            } else if (result.nodes.isNotEmpty()) {
                // The TESTING placeholders are shown only when there was no cache. With a cache,
                // the old results stay visible until the test ends.
                speedTest(result.nodes, cachedNodes == null)
            } else {
                currentNodes = result.nodes
                ztnaNodeList.value = result.nodes
            }
        }
    }
    
    fun saveSelectedNode(node: ZtnaNodeUiModel) {
        repository.saveSelectedNode(node)
    }
    
    fun speedTest(nodes: List<ZtnaNodeUiModel> = currentNodes, publishTestingState: Boolean = true) {
        if (nodes.isEmpty()) return
        
        viewModelScope.launch {
            // Auto nodes keep their state. For example, [auto, A, B] becomes [auto, A(TESTING),
            // B(TESTING)].
            val testingNodes = nodes.map { node ->
                if (node.isAuto) node else node.copy(testState = ZtnaNodeTestState.TESTING)
            }
            
            if (publishTestingState) {
                currentNodes = testingNodes
                ztnaNodeList.value = testingNodes
            }

            currentNodes = speedTester.test(testingNodes)
            ztnaNodeList.value = currentNodes
        }
    }
}
