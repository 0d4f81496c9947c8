/*
 * Pairs the home view with its presenter, which switches tabs by index and needs a fragment
 * manager set before subscribe.
 */
package com.selrivio.seller.func.home;

import android.support.v4.app.FragmentManager;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;

public interface HomeContract {

    interface HomePresenter extends BasePresenter {
        void selectTab(int index);

        void setFragmentManager(FragmentManager fragmentManager);
    }

    interface HomeView extends BaseView<HomePresenter> {
    }

}
