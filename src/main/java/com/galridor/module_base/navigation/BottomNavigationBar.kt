/*
 * Does all its work in the constructor. It rebuilds the navigation menu from the builder's items,
 * installs a pager adapter over the builder's fragments and wires two listeners that keep menu and
 * pager in step. Menu item i and fragment i are matched only by index, so add them in the same
 * order and number. Each page change also posts an EventBus message so the hosting screen can
 * react.
 */
package com.galridor.module_base.navigation

import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.util.UserUtil
import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.consts.NumConstant

/**
 * Binds a BottomNavigationView to a ViewPager of fragments: menu item i shows page i, and a page
 * change checks its item.
 */
class BottomNavigationBar private constructor(builder: Builder) {

    init {
        // with, bottomNavigationView and viewpager must all have been called; a missing one throws
        // here.
        val activity = builder.activity!!
        val navigation = builder.bottomNavigationView!!
        val viewPager = builder.viewPager!!
        // The index in this list is the page number both listeners use.
        val menuIds = builder.menuItems.map { it.id }
        // Drops any items inflated from XML so only builder items remain, ordered by their index.
        navigation.menu.clear()
        builder.menuItems.forEachIndexed { index, item ->
            navigation.menu.add(0, item.id, index, item.title).icon = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked), ContextCompat.getDrawable(activity, item.checkedIcon))
                addState(intArrayOf(), ContextCompat.getDrawable(activity, item.uncheckedIcon))
            }
        }
        // The icons carry their own checked / unchecked art.
        navigation.itemIconTintList = null
        // Text colours change only when both were given; otherwise the view keeps its own.
        if (builder.checkedTextColor != null && builder.uncheckedTextColor != null) {
            navigation.itemTextColor = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(builder.checkedTextColor!!, builder.uncheckedTextColor!!)
            )
        }
        // Only the visible fragment reaches resumed; others kept off screen stay started.
        viewPager.adapter = object : FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = builder.fragments.size
            override fun getItem(position: Int) = builder.fragments[position]
        }
        viewPager.offscreenPageLimit = builder.offScreenPageLimit
        if (builder.notCanScroll) {
            // Consuming every touch stops swiping; pages still change through setCurrentItem.
            viewPager.setOnTouchListener { _, _ -> true }
        }
        navigation.setOnNavigationItemSelectedListener { item ->
            val position = menuIds.indexOf(item.itemId)
            // The page jumps without a scroll animation; the guard skips the call when already on
            // that page.
            if (position >= 0 && viewPager.currentItem != position) viewPager.setCurrentItem(position, false)
            true
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The guard stops the two listeners from setting each other again in a loop.
                if (navigation.selectedItemId != menuIds[position]) navigation.selectedItemId = menuIds[position]
                // The hosting screen learns the current tab (MainActivity: one-click letters on the messages tab).
                // A visitor can't use the messages tab: the hosting screen asks them to register.
                EventBus.getDefault().post(if (position == NumConstant.MAIN_IM_PAGE && UserUtil.isVisitorLogin()) MessageEvent(MessageEvent.GO_TO_REGISTER, null) else MessageEvent(MessageEvent.GET_CURRENT_FRAGMENT, position))
            }
        })
        // Out-of-range positions are ignored, e.g. 5 with four items leaves page 0; 2 with four
        // items opens the third page and checks its item.
        if (builder.checkedMenuPosition in menuIds.indices) {
            viewPager.setCurrentItem(builder.checkedMenuPosition, false)
            navigation.selectedItemId = menuIds[builder.checkedMenuPosition]
        }
    }

    companion object {

        /**
         * id is the menu item id; the two icons are drawable resource ids.
         */
        class MenuItem(val id: Int, val title: String, val checkedIcon: Int, val uncheckedIcon: Int)

        class Builder {
            internal var activity: FragmentActivity? = null
            internal var bottomNavigationView: BottomNavigationView? = null
            internal var viewPager: ViewPager? = null
            internal val menuItems = mutableListOf<MenuItem>()
            internal val fragments = mutableListOf<Fragment>()
            internal var notCanScroll = false
            internal var checkedTextColor: Int? = null
            internal var uncheckedTextColor: Int? = null
            /**
             * Pages kept alive on each side of the current one; 1 unless offScreenPageLimit is
             * called.
             */
            internal var offScreenPageLimit = 1
            internal var checkedMenuPosition = 0

            fun with(activity: FragmentActivity) = apply { this.activity = activity }

            fun bottomNavigationView(view: BottomNavigationView) = apply { bottomNavigationView = view }

            fun viewpager(viewPager: ViewPager) = apply { this.viewPager = viewPager }

            fun addMenuItem(id: Int, title: String, checkedIcon: Int, uncheckedIcon: Int) =
                apply { menuItems.add(MenuItem(id, title, checkedIcon, uncheckedIcon)) }

            /** true: the pages can't be swiped, only chosen from the menu. */
            fun notCanScroll(notCanScroll: Boolean) = apply { this.notCanScroll = notCanScroll }

            fun setMenuItemTextColor(checkedColor: Int, uncheckedColor: Int) =
                apply { checkedTextColor = checkedColor; uncheckedTextColor = uncheckedColor }

            fun addFragment(fragment: Fragment) = apply { fragments.add(fragment) }

            fun offScreenPageLimit(limit: Int) = apply { offScreenPageLimit = limit }

            fun checkedMenuPosition(position: Int) = apply { checkedMenuPosition = position }

            fun build() = BottomNavigationBar(this)
        }
    }
}
