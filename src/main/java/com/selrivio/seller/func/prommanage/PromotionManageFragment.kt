/*
 * Hosts a tabbed pager with one promotion list page per promotion type, plus a menu action that
 * opens the add-promotion screen. Each page is a PromotionListFragment that gets its type through
 * the "key:prom:type" argument. The fragments and titles lists must stay in the same order,
 * because the pager serves position i from both. The tabs take their labels from the pager's page
 * titles.
 */
package com.selrivio.seller.func.prommanage

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.selrivio.seller.R
import com.selrivio.seller.func.prommanage.add.AddPromotionActivity
import com.selrivio.seller.func.prommanage.promlist.PromotionListFragment

/**
 * 活动管理Fragment
 */
class PromotionManageFragment : Fragment() {

    private lateinit var fragments: List<Fragment>
    private lateinit var titles: List<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

       return inflater.inflate(R.layout.fragment_promotion_manage, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called, so the add action appears.
        setHasOptionsMenu(true)

        // These type codes match the ones PromotionAdapter uses to pick a parser: 3 reduction, 2
        // send, 1 discount, 4 coupon, 5 new consumer.
        val reduceBundle = Bundle().apply {
            putInt("key:prom:type", 3)
        }

        val sendBundle = Bundle().apply {
            putInt("key:prom:type", 2)
        }

        val discountBundle = Bundle().apply {
            putInt("key:prom:type", 1)
        }

        val couponBundle = Bundle().apply {
            putInt("key:prom:type", 4)
        }

        val newConsumerBundle = Bundle().apply {
            putInt("key:prom:type", 5)
        }

        val fragment1 = PromotionListFragment().apply {
            arguments = reduceBundle
        }
        val fragment2 = PromotionListFragment().apply {
            arguments = sendBundle
        }
        val fragment3 = PromotionListFragment().apply {
            arguments = discountBundle
        }
        val fragment4 = PromotionListFragment().apply {
            arguments = couponBundle
        }
        val fragment5 = PromotionListFragment().apply {
            arguments = newConsumerBundle
        }

        // This order fixes the tab order. Position 0 is the type-3 page under the first title.
        fragments = listOf(fragment1, fragment2, fragment3, fragment4, fragment5)
        titles = listOf("满减", "满送满赠", "折扣", "优惠券", "新客立减")

        view!!.findViewById<TabLayout>(R.id.tbl_prom_manage).setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
        view!!.findViewById<TabLayout>(R.id.tbl_prom_manage).setTabTextColors(resources.getColor(R.color.colorFrontDark),
                resources.getColor(R.color.colorPrimary))
        // Links the tabs to the pager, so choosing a tab changes the page and swiping changes the
        // selected tab.
        view!!.findViewById<TabLayout>(R.id.tbl_prom_manage).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vp_prom_manage))
        // Uses childFragmentManager, so the pages go and come back with this fragment's view, and
        // serves the prebuilt fragments by position.
        view!!.findViewById<ViewPager>(R.id.vp_prom_manage).adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
            override fun getCount(): Int {
                // The count comes from titles, so fragments and titles must have the same length
                // for getItem and getPageTitle to stay in range.
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_prom_manage, menu)
        val addPromItem = menu?.findItem(R.id.item_menu_add_prom)
        addPromItem?.setOnMenuItemClickListener {
            startActivity(Intent(context, AddPromotionActivity::class.java))
            // Returning false leaves the menu to carry on its normal handling after the activity
            // is started.
            false
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
