/*
 * Renders tree nodes whose content is SubDepth1 as menu_sub_depth1 rows that show only the menu
 * title. The tree view library inflates getLayoutId, wraps the view through provideViewHolder,
 * then calls bindView for each shown node.
 */
package com.mo.kosaf.fragment.menu

import android.view.View
import android.widget.TextView
import com.mo.kosaf.R
import tellh.com.recyclertreeview.TreeNode
import tellh.com.recyclertreeview.TreeViewBinder

class Depth1Binder : TreeViewBinder<Depth1Binder.ViewHolder?>() {
    override fun provideViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun bindView(holder: ViewHolder?, position: Int, node: TreeNode<*>) {
        // The cast throws ClassCastException if a node with other content is routed to this
        // binder.
        val menuData = (node.content as SubDepth1).menuData
        holder?.tvTitle?.text = menuData.title
    }

    override fun getLayoutId(): Int {
        return R.layout.menu_sub_depth1
    }

    class ViewHolder internal constructor(rootView: View) : TreeViewBinder.ViewHolder(rootView) {
        var tvTitle: TextView

        init {
            tvTitle = rootView.findViewById(R.id.tvTitle)
        }
    }

}
