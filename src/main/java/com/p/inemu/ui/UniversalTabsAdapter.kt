package com.p.inemu.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 adapter with a fixed page count; each page's fragment comes from the factory.
 */
class UniversalTabsAdapter(
    activity: FragmentActivity,
    val count: Int,
    val createFragmentAction: (position: Int) -> Fragment
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = count

    override fun createFragment(position: Int): Fragment = createFragmentAction(position)
}
