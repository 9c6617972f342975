/*
 * Renders SubDepth3 tree nodes as menu_sub_depth3 rows with a title and an expand arrow. bindView
 * picks the arrow icon from the node's expand state, and the holder's onToggle swaps the same icon
 * without a full rebind.
 */
package com.mo.kosaf.fragment.menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mo.kosaf.R
import tellh.com.recyclertreeview.TreeNode
import tellh.com.recyclertreeview.TreeViewBinder

class Depth3Binder : TreeViewBinder<Depth3Binder.ViewHolder?>() {
    override fun provideViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun bindView(holder: ViewHolder?, position: Int, node: TreeNode<*>) {
        val menuData = (node.content as SubDepth3).menuData
        holder?.tvTitle?.text = menuData.title

        // A null or empty menus list marks a leaf, so the arrow is hidden; INVISIBLE still keeps
        // its layout space.
        if (menuData.menus.isNullOrEmpty()) {
            holder?.ivExtend?.visibility = View.INVISIBLE
        } else {
            if (node.isExpand) {
                holder?.ivExtend?.setImageResource(R.drawable.ic_menu_close)
            } else {
                holder?.ivExtend?.setImageResource(R.drawable.ic_menu_open)
            }
            // Visibility is reset here because a recycled holder may come from a leaf row that hid
            // the arrow.
            holder?.ivExtend?.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.menu_sub_depth3
    }

    class ViewHolder internal constructor(rootView: View) : TreeViewBinder.ViewHolder(rootView) {
        var tvTitle: TextView
        var ivExtend: ImageView

        init {
            tvTitle = rootView.findViewById(R.id.tvTitle)
            ivExtend = rootView.findViewById(R.id.ivExtend)
        }

        /**
         * Uses the same icon mapping as bindView: expanded shows close, collapsed shows open.
         */
        fun onToggle(isExpand: Boolean) {
            if (isExpand) {
                ivExtend.setImageResource(R.drawable.ic_menu_close)
            } else {
                ivExtend.setImageResource(R.drawable.ic_menu_open)
            }
        }
    }
}
