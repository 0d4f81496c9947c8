/*
 * Defines the two sides of the add/edit goods screen. AddGoodsView lists the form updates the
 * presenter may ask for, such as filling fields, toggling loading and locking the barcode, while
 * Presenter adds nothing beyond BasePresenter.
 */
package com.selrivio.seller.func.goods.addgoods;

import android.net.Uri;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;

public class AddGoodsContract {

    interface AddGoodsView extends BaseView<Presenter> {
        void clearInputs();

        void showPrice(double price);

        void showMode(int type);

        void showPicture(Uri uri);

        void showCode(String code);

        void showLoading(boolean loading);

        void setCodeState(boolean canWrite, boolean clear);

        void showName(String name);

        void setTopChecked(boolean checked);

        void showSpec(String spec);

        void showReason(String reason);
    }

    interface Presenter extends BasePresenter {
    }
}
