/*
 * Pairs the cooperation list screen with its presenter: the presenter type adds nothing to the
 * base presenter, while the view declares the list, paging, bottom-bar, progress and empty-state
 * callbacks the presenter drives.
 */
package com.selrivio.seller.func.cooperation;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;
import com.selrivio.seller.entity.CooperationEntity;

import java.util.List;

public interface CooperationContract {

    interface CooperationPresenter extends BasePresenter {
    }

    interface CooperationView extends BaseView<CooperationPresenter> {
        void showList(List<CooperationEntity> entities);

        void refreshList();

        void showNoMore();

        void showBottomBar(boolean isShow);

        void showProgress(boolean isShow);

        void refreshAdapter();

        void showEmptyState();
    }

}
