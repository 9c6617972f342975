/*
 * Builds an expandable tree of up to four levels of sub-menus for one top-level menu and shows it
 * in a RecyclerView. The menu's position comes from newInstance. onCreate reads it back, and
 * onCreateView calls onRefresh. onRefresh reads KosafConfig's menu tree, rebuilds nodes and swaps
 * in a new adapter, and only after that does onCreateView attach the adapter to the list. Clicking
 * a leaf with a non-empty name asks MainActivity to open that menu by name. Clicking an inner node
 * at the second or third level flips the toggle state of its view holder.
 */
package com.mo.kosaf.fragment.menu

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mo.kosaf.R
import com.mo.kosaf.data.MenuData
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.ui.MainActivity
import tellh.com.recyclertreeview.LayoutItemType
import tellh.com.recyclertreeview.TreeNode
import tellh.com.recyclertreeview.TreeViewAdapter

/**
 * Shows the sub-menus of one top-level menu as an expandable tree.
 */
class MenuRightContentFragment : MenuLeftContentFragment() {
    /**
     * Position in KosafConfig's menuTree; stays 0 when the fragment has no arguments.
     */
    private var menuIndex = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var activity: MainActivity
    private lateinit var adapter: TreeViewAdapter
    /**
     * Root nodes, one per first-level sub-menu; cleared and refilled on each onRefresh through a
     * cast to MutableList.
     */
    private val nodes: List<TreeNode<*>> = ArrayList<TreeNode<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = requireActivity() as MainActivity
        // Placeholder so the lateinit field is set; onRefresh replaces it whenever it gets past
        // its early returns.
        adapter = TreeViewAdapter(null, null)
        arguments?.let {
            menuIndex = requireArguments().getInt(ARG_PARAM_INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.menu_fragment_right_column, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Must run before the adapter is attached, since onRefresh assigns a new instance to
        // adapter.
        onRefresh()
        recyclerView.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        // With an empty tree nothing is built and the placeholder adapter stays in place.
        if (KosafConfig.instance().menuTree.isEmpty()) {
            return
        }
        var menu: MenuData?
        try {
            // An index past the end, for example 3 when the tree holds 3 menus, throws and is
            // caught below, leaving nodes and adapter as they were.
            menu = KosafConfig.instance().menuTree[menuIndex]
        } catch (e: Exception) {
            Log.d(TAG, "Menu Make-failed [$menuIndex]   :: " + e.message)
            return
        }
        Log.d(TAG, "Menu Make-completed :: [$menuIndex] " + menu!!.title)

        (nodes as MutableList<TreeNode<*>>).clear()
        // Null child lists count as empty at every level; nothing below the fourth level is read.
        for (subMenu1 in menu.menus.orEmpty()) {
            val node1 = TreeNode<LayoutItemType>(SubDepth1(subMenu1))
            (nodes as MutableList<TreeNode<LayoutItemType>>).add(node1)
            // Only first-level nodes start expanded, so the second level shows at once while
            // deeper levels stay collapsed.
            node1.expand()
            for (subMenu2 in subMenu1.menus.orEmpty()) {
                val node2 = TreeNode<LayoutItemType>(SubDepth2(subMenu2))
                node1.addChild(node2)
                for (subMenu3 in subMenu2.menus.orEmpty()) {
                    val node3 = TreeNode<LayoutItemType>(SubDepth3(subMenu3))
                    node2.addChild(node3)
                    for (subMenu4 in subMenu3.menus.orEmpty()) {
                        node3.addChild(TreeNode<LayoutItemType>(SubDepth4(subMenu4)))
                    }
                }
            }
        }

        // Binders for the four item types; the adapter matches each node to one by the layout id
        // its content returns.
        adapter = TreeViewAdapter(
            nodes, listOf(
                Depth4Binder(),
                Depth3Binder(), Depth2Binder(), Depth1Binder()
            )
        )
        adapter.setOnTreeNodeListener(object : TreeViewAdapter.OnTreeNodeListener {
            override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
                if (!node.isLeaf) { // expand/collapse
                    // The holder is told the state the node is about to enter, the opposite of its
                    // current isExpand.
                    if (node.content is SubDepth2) {
                        (holder as Depth2Binder.ViewHolder).onToggle(!node.isExpand)
                    } else if (node.content is SubDepth3) {
                        (holder as Depth3Binder.ViewHolder).onToggle(!node.isExpand)
                    }
                } else if (node.content is SubDepth1) {
                    // A first-level leaf navigates but still falls through to return false, unlike
                    // the deeper levels.
                    val item = (node.content as SubDepth1).menuData
                    if (TextUtils.isEmpty(item.name) == false) {
                        activity.goToMenu(item.name)
                    }
                } else if (node.content is SubDepth2) {
                    val item = (node.content as SubDepth2).menuData
                    if (TextUtils.isEmpty(item.name) == false) {
                        activity.goToMenu(item.name)
                        return true
                    }
                } else if (node.content is SubDepth3) {
                    val item = (node.content as SubDepth3).menuData
                    if (TextUtils.isEmpty(item.name) == false) {
                        activity.goToMenu(item.name)
                        return true
                    }
                } else if (node.content is SubDepth4) {
                    val item = (node.content as SubDepth4).menuData
                    if (TextUtils.isEmpty(item.name) == false) {
                        activity.goToMenu(item.name)
                        return true
                    }
                }
                // Reached for inner nodes, first-level leaves, and leaves whose name is empty.
                return false
            }

            // Toggle visuals are already set in onClick, so nothing happens here.
            override fun onToggle(isExpand: Boolean, holder: RecyclerView.ViewHolder) {

            }
        })
    }

    companion object {
        private const val TAG = "XSFM:MenuContent"

        /**
         * Bundle key under which newInstance stores the index that onCreate reads.
         */
        private const val ARG_PARAM_INDEX = "param1"

        @JvmStatic
        fun newInstance(index: Int): MenuRightContentFragment {
            val fragment = MenuRightContentFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM_INDEX, index)
            fragment.arguments = args
            return fragment
        }
    }
}
