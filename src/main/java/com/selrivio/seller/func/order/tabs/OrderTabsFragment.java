/*
 * Shows five order lists as swipeable pages under a tab strip. initViews builds the page fragments
 * and a matching title list once per view. A FragmentPagerAdapter on the child fragment manager
 * then serves pages and tab labels by the same index.
 */
package com.selrivio.seller.func.order.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivio.seller.R;
import com.selrivio.seller.func.order.canceled.CancelOrderFragment;
import com.selrivio.seller.func.order.finished.FinishedFragment;
import com.selrivio.seller.func.order.orderlist.OrderListFragment;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单状态切换Fragment：待接单，待自提，待配送，已完成，已取消
 */

public class OrderTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_order, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        tabLayout = root.findViewById(R.id.tl_order_page);
        viewPager = root.findViewById(R.id.vp_order_page);
        // The order of additions sets page order and must match the titles index for index; two
        // different classes named OrderListFragment, from separate packages, fill pages 1 and 2.
        final List<Fragment> fragments = new ArrayList<>();

        fragments.add(new UnconfirmedFragment());


        fragments.add(new OrderListFragment());
        fragments.add(new com.selrivio.seller.func.order.list.mvp.OrderListFragment());

        fragments.add(new FinishedFragment());
        fragments.add(new CancelOrderFragment());


        // Looked up by page position, so it needs the same five entries in the same order as the
        // fragments.
        final List<String> titles = new ArrayList<>();
        titles.add("待接单");
        titles.add("待自提");
        titles.add("待配送");
        titles.add("已完成");
        titles.add("已取消");

        // A limit of 4 with five pages keeps every page alive once created, so each list keeps its
        // loaded data while its tab is hidden.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
        tabLayout.setTabTextColors(getResources().getColor(R.color.colorFrontDark), getResources().getColor(R.color.colorPrimary));
        tabLayout.setupWithViewPager(viewPager);
        // getItem returns the instances built above; FragmentPagerAdapter first reuses fragments
        // the child manager already holds for a position, so it calls getItem only for pages it
        // lacks.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }
}
