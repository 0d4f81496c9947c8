/*
 * Declares the two sides of the open-store screen. The presenter receives user actions and
 * activity and permission results. The view is called back to show pictures, region and address,
 * start the code countdown, offer the permission dialog and close the picture dialog.
 */
package com.selrivio.seller.func.login.openstore;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.selrivio.seller.base.BasePresenter;
import com.selrivio.seller.base.BaseView;

import java.io.File;

/**
 * MVP: contract of Open Store page
 */

public interface OpenStoreContract {

    interface OpenStoreView extends BaseView<OpenStorePresenter> {

        /**
         * The view picks the slot for the file from the slot it recorded before the picture was
         * requested.
         */
        void showPicture(File pic);

        void showRegion(String region);

        void startCountdown();

        void showPermissionDialog(String message);

        void dismissPicDialog();

        void showAddress(String address);
    }

    interface OpenStorePresenter extends BasePresenter {
        void chooseFromAlbum();

        /**
         * Receives every activity result the view gets, whatever the request code.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void uploadLogo(File pic);

        /**
         * The view passes 1 to 5 for the licence slots.
         */
        void uploadLicence(File pic, int index);

        void validateAddress(String addressDetail);

        /**
         * Takes the five text fields; the address goes separately through validateAddress and the
         * pictures through the upload calls.
         */
        void submitStoreInfo(String storeName, String inviteCode, String idNum, String password, String verifyCode);

        void takePhoto();

        void requestVerifyCode(String idNum);

        void openAppSettings();

        void chooseRegion();
    }

}
