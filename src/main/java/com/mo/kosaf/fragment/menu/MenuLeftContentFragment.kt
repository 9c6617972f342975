/*
 * Builds the side menu drawer: a scrollable column of header buttons generated from
 * KosafConfig.instance().menuTree beside a ViewPager2 showing one MenuRightContentFragment page
 * per tree entry. onCreateView wires the fixed buttons and stores the user-info views in the
 * KosafConfig singleton, where the logout dialog later resets them. onRefresh needs the view to
 * exist and rebuilds the headers and the pager adapter. A header touch leads to selectSubMenu,
 * which uses one index both as the pager position and as the header child position. Clicks are
 * routed to MainActivity navigation after the soft keyboard is hidden.
 */
package com.mo.kosaf.fragment.menu

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.mo.kosaf.R
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.ui.MainActivity
import com.mo.kosaf.util.DialogUtil
import kotlin.system.exitProcess

open class MenuLeftContentFragment: Fragment(), View.OnClickListener, View.OnTouchListener{

    companion object {
        const val TAG = "XSFM:MenuLeft"
    }

    /**
     * Set in onCreate by casting the host, so hosting this fragment in any activity other than
     * MainActivity throws ClassCastException there.
     */
    private lateinit var activity: MainActivity

    private lateinit var btnPush: ImageButton;
    private lateinit var btnLogout: ImageButton;
    private lateinit var btnCloseMenu: ImageButton;

    private lateinit var leftMenuScroll: ScrollView;
    private lateinit var leftHeaderMenu: LinearLayout;
    /**
     * Shows the content for the selected header; initMenu turns off its own input, so the page
     * changes only through selectSubMenu.
     */
    private lateinit var rightMenuSub: ViewPager2;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = requireActivity() as MainActivity
    }

    // the method that is called to get the View to be displayed
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initButton must run before initUserInfo, because initUserInfo writes
        // btnLogout.contentDescription and the lateinit field would throw if it were still unset.
        val rootView: View = inflater.inflate(R.layout.menu_fragment, container, false)

        initButton(rootView)
        initUserInfo(rootView)
        initMenu(rootView)

        return rootView
    }

    override fun onClick(v: View) {
        val imm = requireContext().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Check if no view has focus:
        val view = this.requireActivity().currentFocus
        //hide the keyboard
        view?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }

        // The user-info row checks the shared login flag at click time, so the same view opens
        // either the my-page script or the login script.
        when(v.id){
            // User Info >> my page (logged in) | login page
            R.id.ll_menu_upper_user_info ->
                if (KosafConfig.instance().bLoginFlag) activity.goToMenuByJavaScript("mo_goToMyPage()")
                else activity.goToMenuByJavaScript("mo_goToLoginPg()")

            R.id.ll_menu_faq -> activity.goToMenu("MOGUFQFaqList_01M")      // 자주 묻는 질문
            R.id.ll_menu_certification -> activity.goToMenu("MOPKKMOfpvCfatMngt_01M")   // 인증서

            R.id.ll_menu_notice -> activity.goToMenu("MOKOBCNtceList_01M")  // 공지 사항
            R.id.ll_menu_setting -> activity.goToMenu("MOPFPUAppEstm_01M")  // 앱 설정

            R.id.btn_push -> activity.goToMenu("MOIFPVPushList_01M")        // 푸시 알림함

            // App Exit or Logout
            R.id.btn_logout ->  {
                // One button serves two roles: it logs out when the flag is set and exits the app
                // otherwise. Its content description is refreshed on each tap to match the dialog
                // shown.
                if (KosafConfig.instance().bLoginFlag) {
                    btnLogout.contentDescription = getString(R.string.txt_logout_title)
                    requireActivity().let { context ->
                        DialogUtil.showOkCancelDialog(context, "", getString(R.string.txt_logout_message), true, DialogInterface.OnClickListener { dialog, which ->
                            KosafConfig.instance().tvUserName.text = getString(R.string.txt_login_request)
                            // Confirming restores the shared user views and the flag to the
                            // logged-out state before the page-side logout() script runs.
                            KosafConfig.instance().tvLastLogin.visibility = View.GONE
                            KosafConfig.instance().bLoginFlag = false
                            activity.goToMenuByJavaScript("logout()")
                        }, null)
                    }
                } else {
                    btnLogout.contentDescription = getString(R.string.txt_app_exit_title)
                    requireActivity().let { context ->
                        DialogUtil.showOkCancelDialog(context, "", getString(R.string.txt_app_exit_message), true, DialogInterface.OnClickListener { dialog, which ->
                            ActivityCompat.finishAffinity(requireActivity())
                            // finishAffinity closes the task's activities first, then
                            // exitProcess(0) ends the whole process.
                            exitProcess(0)
                        }, null)
                    }
                }
            }

            // Close menu drawer
            R.id.btn_close_menu ->  activity.closeMenuDrawer()
        }

    }


    /**
     * The keyboard is hidden on every touch event, but the selection changes only on ACTION_UP.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {

            val imm = requireContext().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            // Check if no view has focus:
            val view = this.requireActivity().currentFocus
            //hide the keyboard
            view?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }

        // select the touched header once the finger is lifted
        if(event.action == MotionEvent.ACTION_UP) {
            v.performClick()  // clear warning
            // onRefresh sets the tag to the header's Int index; a view without an Int tag would
            // make this cast throw.
            selectSubMenu(v.tag as Int)
        }

        // Returning true consumes the whole gesture, so the header does not run its own default
        // touch handling.
        return true
    }


    private fun initButton(rootView: View) {

        btnPush = rootView.findViewById(R.id.btn_push)
        btnLogout = rootView.findViewById(R.id.btn_logout)
        btnCloseMenu = rootView.findViewById(R.id.btn_close_menu)

        // button click event
        btnPush.setOnClickListener(this)
        btnLogout.setOnClickListener(this)
        btnCloseMenu.setOnClickListener(this)

        // 메뉴 버튼
        rootView.findViewById<Button>(R.id.ll_menu_faq).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.ll_menu_certification).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.ll_menu_notice).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.ll_menu_setting).setOnClickListener(this)
    }

    private fun initUserInfo(rootView: View) {
        // Initialize and set the listener for user information view
        KosafConfig.instance().llUserInfo = rootView.findViewById(R.id.ll_menu_upper_user_info)
        KosafConfig.instance().tvUserName = rootView.findViewById(R.id.menu_info_userName)
        KosafConfig.instance().tvLastLogin = rootView.findViewById(R.id.menu_info_lastLogin)

        KosafConfig.instance().llUserInfo.setOnClickListener(this)


        // Clear login info
        KosafConfig.instance().tvUserName.text = getString(R.string.txt_login_request)
        KosafConfig.instance().tvLastLogin.visibility = View.GONE
        // Each new view starts in the logged-out state; the branch below picks the accessibility
        // text from this flag.
        KosafConfig.instance().bLoginFlag = false


        // Set the content description of btn and info_userLogin
        if (KosafConfig.instance().bLoginFlag) {
            KosafConfig.instance().llUserInfo.contentDescription = getString(R.string.txt_my_info)
            btnLogout.contentDescription = getString(R.string.txt_logout_title)
        } else {
            KosafConfig.instance().llUserInfo.contentDescription = getString(R.string.txt_login_request)
            btnLogout.contentDescription = getString(R.string.txt_app_exit_title)
        }

    }

    private fun initMenu(rootView: View) {

        // Initialize components
        leftMenuScroll = rootView.findViewById(R.id.leftMenuScroll)
        leftHeaderMenu = rootView.findViewById(R.id.leftMenuIndex)
        rightMenuSub = rootView.findViewById(R.id.rightMenuContents)

        // disable scroll of menu content
        rightMenuSub.isUserInputEnabled = false
        // With both input and enabled state off, swipes cannot move the pager out of step with the
        // highlighted header.
        rightMenuSub.isEnabled = false
    }

    /**
     * With four headers and index 2, the pager jumps to page 2 without animation, child 2 becomes
     * selected and bold, and children 0, 1 and 3 are cleared to the default typeface. Each child
     * of leftHeaderMenu must be a Button for the cast below.
     */
    private fun selectSubMenu(index: Int) {
        // move rightSubMenu
        rightMenuSub.setCurrentItem(index, false)

        // 선택된 헤더 강조
        for (i in 0 until leftHeaderMenu.childCount) {
            val child = leftHeaderMenu.getChildAt(i) as Button

            // adjust selected view
            if (i == index) {
                child.isSelected = true
                child.typeface = Typeface.DEFAULT_BOLD;
            }
            else {
                child.isSelected = false
                child.typeface = Typeface.DEFAULT;
            }
        }
    }

    /**
     * An empty menu tree returns early and leaves the current headers and adapter in place.
     */
    open fun onRefresh() {

        if (KosafConfig.instance().menuTree.isEmpty()) return

        // prepare menu list ///////////////////////////////////////////////////////////////////////////
        // and, add menu list for left scroll
        if (leftHeaderMenu.childCount > 0) leftHeaderMenu.removeAllViews()
        for ((i, item) in KosafConfig.instance().menuTree.withIndex()) {
            Log.d(TAG, "Header Generated [$i] :: ${item.title}")
            val ll =  View.inflate(context, R.layout.menu_fragment_left_column, null)
            val btn = ll.findViewById<MenuButtonTouchCustom>(R.id.leftSideMenu)
            btn.text = item.title
            btn.tag = i
            btn.setOnTouchListener(this)

            // The first header is pre-highlighted to match the pager's starting position 0.
            if (i == 0) {
                btn.isSelected = true
                btn.typeface = Typeface.DEFAULT_BOLD;
            }

            leftHeaderMenu.addView(ll, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // add menu list for right page
        rightMenuSub.adapter = MenuFragmentPageAdapter(childFragmentManager, lifecycle)
        // All pages are kept alive off-screen. With 5 items the limit is 4. With 1 item, 0 is
        // raised to 1, because ViewPager2 accepts only values of 1 or more (or its default marker)
        // and rejects 0.
        rightMenuSub.offscreenPageLimit = (rightMenuSub.adapter!!.itemCount - 1).coerceAtLeast(1)
    }


    /**
     * Returns to the first page and the top of the header column. It needs onCreateView to have
     * run, since it uses the lateinit views.
     */
    fun scrollToTop() {
        // reset scroll
        selectSubMenu(0)
        leftMenuScroll.scrollTo(0,0)
    }


    /**
     * The page count is read from the singleton on each call, so it follows menuTree without
     * copying it. A null lifecycle throws at lc!!; onRefresh passes this fragment's lifecycle.
     */
    private class MenuFragmentPageAdapter(fm: FragmentManager, lc: Lifecycle?) : FragmentStateAdapter(fm, lc!!) {

        override fun createFragment(position: Int): Fragment {
            return MenuRightContentFragment.newInstance(position)
        }

        override fun getItemCount(): Int {
            // The empty case yields 0, which is the same as size, so both branches agree.
            return if (KosafConfig.instance().menuTree.isEmpty()) 0
                else KosafConfig.instance().menuTree.size
        }
    }
}
