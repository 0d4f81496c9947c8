package com.selrivio.seller.func.login.login;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;

/**
 * MVP: contract of Login page
 */

public interface LoginContract {


    /**
     * Empty on purpose: the login page needs nothing beyond BaseView's presenter binding.
     */
    interface LoginView extends BaseView<LoginPresenter> {


    }

    interface LoginPresenter extends BasePresenter {
        /**
         * do login
         * @param number user's account
         * @param password user's password
         */
        void login(String number, String password);
    }
}
