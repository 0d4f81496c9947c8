/*
 * Hosts a promotion's goods lists, with the layout chosen by the promotion type in the intent.
 * Type 1 shows a single GoodsListFragment in a frame. Type 3 builds one fragment per category from
 * a serialized CateEntity list and pages them under tabs. Each fragment gets its settings as
 * arguments and reads them in its own onCreateView. A missing type or promotion id only shows a
 * toast and makes no container visible.
 */
package com.selrivio.seller.func.prommanage.goodsdetail

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout

import com.selrivio.seller.R
import com.selrivio.seller.util.Logger
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.entity.CateEntity

class GoodsListActivity : BaseActivity() {

    private var promotionId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list)
        initToolBar("活动商品", findViewById(R.id.tl_goods_list))

        // Both extras default to -1, which marks them as missing, so 0 and every other value pass
        // the check.
        val goodsType = intent.getIntExtra("key:goods:promotion:goods:type", -1)
        promotionId = intent.getIntExtra("key:promotion:id", -1)
        Logger.log("GLA: promID: $promotionId")

        if (goodsType != -1 && promotionId != -1) {
            // Any other type value passes the check but adds no content.
            when (goodsType) {
                1 -> addGoodsFragment()
                3 -> addCateTabs()
                // 活动类型：1 商品，3 分类
            }
        } else {
            showToast("初始化数据失败，请返回重试")
        }
    }

    private fun addGoodsFragment() {
        val argument = Bundle()
        // No category id is put, so the fragment reads its -1 default for it.
        argument.putBoolean("key:goods:list:is:cate", false)
        argument.putInt("key:promotion:id", promotionId)
        val fragment = GoodsListFragment()
        fragment.arguments = argument
        findViewById<FrameLayout>(R.id.fl_goods_list_main).visibility = View.VISIBLE
        // replace is used, so the frame holds a single list fragment.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl_goods_list_main, fragment)
                .commit()
    }


    private fun addCateTabs() {
        val fragmentsList = ArrayList<GoodsListFragment>()
        val titlesList = ArrayList<String>()
        @Suppress("UNCHECKED_CAST")
        for (cate in intent.getSerializableExtra("key:goods:promotion:goods:cates") as ArrayList<CateEntity>) {
            val goodsListArgument = Bundle()
            goodsListArgument.putBoolean("key:goods:list:is:cate", true)
            // cate.id becomes the fragment's category filter. The tab title at the same index
            // comes from cate.name, which keeps fragmentsList and titlesList aligned.
            goodsListArgument.putInt("key:goods:list:id", cate.id)
            goodsListArgument.putInt("key:promotion:id", promotionId)
            val fragment = GoodsListFragment()
            fragment.arguments = goodsListArgument
            fragmentsList.add(fragment)
            titlesList.add(cate.name)
        }
        findViewById<ViewPager>(R.id.vp_goods_list).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.tbl_goods_list).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.tbl_goods_list).setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
        findViewById<TabLayout>(R.id.tbl_goods_list).setTabTextColors(resources.getColor(R.color.colorFrontDark), resources.getColor(R.color.colorPrimary))
        findViewById<TabLayout>(R.id.tbl_goods_list).setupWithViewPager(findViewById(R.id.vp_goods_list))
        // The pager hands out the fragments built above. getCount uses titlesList, which always
        // has the same length as fragmentsList.
        findViewById<ViewPager>(R.id.vp_goods_list).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragmentsList[position]

            override fun getCount(): Int = titlesList.size

            override fun getPageTitle(position: Int): CharSequence? = titlesList[position]
        }
    }

    override fun onClick(view: View) {

    }
}
