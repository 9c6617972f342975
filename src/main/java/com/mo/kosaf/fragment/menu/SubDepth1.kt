/*
 * Wraps a first-level sub-menu's MenuData as a tree item drawn with menu_sub_depth1.
 */
package com.mo.kosaf.fragment.menu

import com.mo.kosaf.R
import com.mo.kosaf.data.MenuData
import tellh.com.recyclertreeview.LayoutItemType

class SubDepth1 constructor(var menuData: MenuData) : LayoutItemType {
    override fun getLayoutId(): Int = R.layout.menu_sub_depth1
}
