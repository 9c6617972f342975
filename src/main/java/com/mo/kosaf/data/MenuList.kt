/*
 * Routes clicks on menu views by reading each view's tag as a menu name and passing it to
 * activity.goToMenu, so activity must be assigned before the first click. FirstMenu and SecondMenu
 * hold two menu levels as string fields.
 */
package com.mo.kosaf.data

import android.view.View
import com.mo.kosaf.ui.MainActivity

class MenuList : View.OnClickListener {

    lateinit var activity: MainActivity
    lateinit var arrFirstMenu: ArrayList<FirstMenu>


    override fun onClick(view: View) {
        if (view.tag == null) {
            return
        }
        /// view.tag is menu name
        activity.goToMenu(view.tag as String)
    }

    class FirstMenu() {
        var menuTitle: String = ""
        var menuName: String = ""
        var menuVisible: String = ""
        var menuMenus: String = ""
        lateinit var arrSecondMenu: ArrayList<SecondMenu>
    }

    class SecondMenu() {
        var menuTitle: String = ""
        var menuName: String = ""
        var menuVisible: String = ""
    }

}
