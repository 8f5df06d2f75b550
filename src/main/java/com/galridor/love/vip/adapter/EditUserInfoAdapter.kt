/*
 * Serves a fixed, caller-supplied fragment list to a ViewPager2; the page count and page order
 * follow that list exactly.
 */
package com.galridor.love.vip.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class EditUserInfoAdapter(fragmentActivity: FragmentActivity, var mFragments: List<Fragment>) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount() = mFragments.size

    override fun createFragment(position: Int) = mFragments[position]
}
