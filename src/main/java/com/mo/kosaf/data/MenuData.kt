/*
 * Value type for a menu entry that nests child entries and carries a depth.
 */
package com.mo.kosaf.data

data class MenuData(var name: String, var title: String, var menus: List<MenuData>, var depth: Int)
