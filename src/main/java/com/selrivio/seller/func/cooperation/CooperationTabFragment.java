/*
 * Builds a two-page tabbed pager holding two instances of the cooperation list fragment: the first
 * with default arguments, which keeps the event bus and loads the joined list, and the second
 * flagged with key:is:apply, which loads application rows with checkboxes and accept and reject
 * buttons.
 */
package com.selrivio.seller.func.cooperation;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivio.seller.R;

import java.util.ArrayList;
import java.util.List;

public class CooperationTabFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cooperation, container, false);
        initTabs(view);

        return view;
    }

    private void initTabs(View view) {
        tabLayout = view.findViewById(R.id.tab_cooperation);
        viewPager = view.findViewById(R.id.vp_cooperation);

        // Both fragments are created up front and kept in this list, so getItem returns the same
        // instance each time the pager asks.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CooperationApplyFragment());

        CooperationApplyFragment applyFragment = new CooperationApplyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key:is:apply", true);
        applyFragment.setArguments(bundle);
        fragments.add(applyFragment);
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {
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
                // Titles follow the list order: position 1 is the application fragment, any other
                // position the first one.
                return position == 1 ? "合作申请" : "已合作";
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
