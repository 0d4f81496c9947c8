/*
 * Shows the seller's goods in five swipeable tabs and adds search and add-goods actions to the
 * options menu. onCreateView inflates the layout and calls setupTabs. setupTabs builds the five
 * page fragments: two GoodsManageFragment, one plain and one given a wait-sale argument; two
 * UncheckFragment, given status 1 and 2; and one StandardGoodsFragment. It also builds a parallel
 * list of tab titles, and an adapter serves both lists by position. Menu clicks start
 * SearchActivity or AddGoodsActivity.
 */
package com.selrivio.seller.func.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivio.seller.R;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;
import com.selrivio.seller.func.goods.check.UncheckFragment;
import com.selrivio.seller.func.goods.manage2.GoodsManageFragment;
import com.selrivio.seller.func.goods.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class GoodsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu below is never called, so the search and add items
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_goods, container, false);
        setupTabs(view);
        return view;
    }

    private void setupTabs(View view) {
        tabLayout = view.findViewById(R.id.tl_goods);
        viewPager = view.findViewById(R.id.vp_goods);
        // Pages are created once here, and each index in this list must match the same index in
        // titles. For example, position 2 is the audit tab with status 1 and the title 待审商品
        // (pending review).
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new com.selrivio.seller.func.goods.manage2.GoodsManageFragment());

        //增加已下架的可上架商品 tab
        GoodsManageFragment waitForSalingFragment = new GoodsManageFragment();
        Bundle waitForSalingArgs = new Bundle();
        // This is the same class as the first tab, and this boolean argument is the only
        // difference between the two instances.
        waitForSalingArgs.putBoolean("key:is:wait:sale", true);
        waitForSalingFragment.setArguments(waitForSalingArgs);
        fragments.add(waitForSalingFragment);

        // 待审商品tab
        UncheckFragment auditFragment = new UncheckFragment();
        Bundle auditArgs = new Bundle();
        // Status 1 here and status 2 in the rejected tab below are the only difference between the
        // two UncheckFragment pages.
        auditArgs.putInt("key:is:uncheck", 1);
        auditFragment.setArguments(auditArgs);
        fragments.add(auditFragment);

        // 驳回商品tab
        UncheckFragment failAuditFragment = new UncheckFragment();
        Bundle failAuditArgs = new Bundle();
        failAuditArgs.putInt("key:is:uncheck", 2);
        failAuditFragment.setArguments(failAuditArgs);
        fragments.add(failAuditFragment);

        // 标准商品库tab
        fragments.add(new com.selrivio.seller.func.goods.manage.StandardGoodsFragment());

        tabLayout.setupWithViewPager(viewPager);
        // ViewPager treats any limit below 1 as 1, so the neighbouring pages are still created
        // ahead of time.
        viewPager.setOffscreenPageLimit(0);
        List<CharSequence> titles = new ArrayList<>();
        // The order matches the fragments list: on sale, waiting for sale, pending review,
        // rejected, standard goods library.
        titles.add("在售商品");
        titles.add("待售商品");
        titles.add("待审商品");
        titles.add("驳回商品");
        titles.add("标准商品库");
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
        tabLayout.setTabTextColors(getResources().getColor(R.color.colorFrontDark),
                getResources().getColor(R.color.colorPrimary));
        tabLayout.setupWithViewPager(viewPager);
        // getItem hands out the instances built above by position. FragmentPagerAdapter calls it
        // only when its fragment manager holds no fragment for that position yet. Tab labels come
        // from getPageTitle.
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_goods, menu);
        // Returning false leaves the click unconsumed, so normal menu handling such as
        // onOptionsItemSelected still runs after the activity starts.
        menu.findItem(R.id.item_goods_search).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getContext(), SearchActivity.class));
            return false;
        });
        menu.findItem(R.id.item_goods_add).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getContext(), AddGoodsActivity.class));
            return false;
        });
    }
}
