/*
 * Collects a new store's application and passes each action to an OpenStorePresenter, showing what
 * it sends back. The fields are a logo, up to five licence photos, region, address, invite code,
 * ID number, password and SMS verify code. Picking a picture takes two steps: a tap records in
 * currentPicIndex which slot is waiting for an image. The presenter later calls showPicture, which
 * fills that slot, starts the upload and resets the index. Activity and permission results are
 * passed on to the presenter unchanged. A sixty-second countdown, run by startCountdown on one
 * interval Observable, disables the get-code button.
 */
package com.selrivio.seller.func.login.openstore;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.func.common.GetPictureActivity;
import com.selrivio.seller.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Open Store page
 */

public class OpenStoreActivity extends BaseActivity implements View.OnClickListener, OpenStoreContract.OpenStoreView {


    private Toolbar toolbar;
    private SimpleDraweeView logoView;
    private EditText storeNameEdit;

    private RelativeLayout regionLayout;
    private TextView regionView;
    private SimpleDraweeView licence1View;
    private SimpleDraweeView licence2View;
    private SimpleDraweeView licence3View;
    private SimpleDraweeView licence4View;
    private SimpleDraweeView licence5View;
    private EditText addressEdit;
    private EditText inviteCodeEdit;
    private EditText verifyCodeEdit;
    private EditText pwdEdit;
    private TextView getCodeView;
    private EditText idEdit;
    private Button commitButton;
    private TextView choosePicView;
    private TextView takePicView;
    private TextView cancelChoosePicView;
    private AlertDialog picDialog;
    private View dialogView;
    /**
     * Cold interval stream built once in initViews; each subscribe starts again from tick 0, with
     * one tick per second.
     */
    private Observable<Long> countdown;
    /**
     * Handle of the running countdown, set in onSubscribe and disposed when the countdown ends or
     * in onDestroy.
     */
    private Disposable subscription;

    @Override
    public void setPresenter(OpenStoreContract.OpenStorePresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * Maps a slot index to the Uri last shown there. Only showPicture writes it, and never for
     * noneIndex.
     */
    private Map<Integer, Uri> selectedPics = new HashMap<>();
    private int currentPicIndex;
    /**
     * These finals have constant initializers, so they are compile-time constants and can serve as
     * case labels in showPicture. The logo is 0, licences 1 to 5 use 7 to 11, and -1 means no slot
     * is waiting.
     */
    private final int logoIndex = 0;
    private final int licence1Index = 7;
    private final int licence2Index = 8;
    private final int licence3Index = 9;
    private final int licence4Index = 10;
    private final int licence5Index = 11;
    private final int noneIndex = -1;

    private OpenStoreContract.OpenStorePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_store);
        initViews();

        presenter = new OpenStorePresenter(this);
        presenter.subscribe();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
        // A countdown still running would keep ticking into this gone screen.
        if (subscription != null) subscription.dispose();
    }

    protected void initViews() {
        initToolbar();
        logoView = findViewById(R.id.sdv_upload_logo_open_store);
        logoView.setOnClickListener(this);
        storeNameEdit = findViewById(R.id.et_store_name_open_store);
        storeNameEdit.setOnClickListener(this);
        regionLayout = findViewById(R.id.rl_open_store_choose_region);
        regionLayout.setOnClickListener(this);
        licence1View = findViewById(R.id.sdv_open_store_licence_1);
        licence1View.setOnClickListener(this);
        regionView = findViewById(R.id.tv_open_store_region);

        // The picture-source dialog view is inflated once and reused for every licence slot.
        dialogView = View.inflate(this, R.layout.layout_dialog_choose_pic, null);
        choosePicView = dialogView.findViewById(R.id.tv_choose_pic);
        choosePicView.setOnClickListener(this);
        takePicView = dialogView.findViewById(R.id.tv_take_pic);
        takePicView.setOnClickListener(this);
        cancelChoosePicView = dialogView.findViewById(R.id.tv_cancel_choose_pic);
        cancelChoosePicView.setOnClickListener(this);
        // No slot is waiting for a picture yet.
        currentPicIndex = noneIndex;
        picDialog = new AlertDialog.Builder(this).create();
        picDialog.setView(dialogView);

        commitButton = findViewById(R.id.btn_open_store_commit);
        commitButton.setOnClickListener(this);

        licence2View = findViewById(R.id.sdv_open_store_licence_2);
        licence2View.setOnClickListener(this);
        licence3View = findViewById(R.id.sdv_open_store_licence_3);
        licence4View = findViewById(R.id.sdv_open_store_licence_4);
        licence5View = findViewById(R.id.sdv_open_store_licence_5);
        licence3View.setOnClickListener(this);
        licence4View.setOnClickListener(this);
        licence5View.setOnClickListener(this);
        addressEdit = findViewById(R.id.et_open_store_address_detail);
        inviteCodeEdit = findViewById(R.id.et_open_store_invite_code);
        idEdit = findViewById(R.id.et_open_store_id);
        idEdit.setOnClickListener(this);
        verifyCodeEdit = findViewById(R.id.et_open_store_verify_code);
        getCodeView = findViewById(R.id.tv_open_store_get_code);
        getCodeView.setOnClickListener(this);
        pwdEdit = findViewById(R.id.et_open_store_pwd);
        countdown = Observable.interval(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());


    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_open_store);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("我要开店");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_store_commit:
                // validateAddress returns nothing, so the submit call below always follows it on
                // each tap.
                presenter.validateAddress(addressEdit.getText().toString());
                presenter.submitStoreInfo(storeNameEdit.getText().toString(), inviteCodeEdit.getText().toString(), idEdit.getText().toString(), pwdEdit.getText().toString(), verifyCodeEdit.getText().toString());
                break;
            case R.id.rl_open_store_choose_region:
                presenter.chooseRegion();
                break;
            case R.id.sdv_open_store_licence_1:
                // A licence tap opens the source dialog and records the slot; the picture arrives
                // later through showPicture.
                picDialog.show();
                currentPicIndex = licence1Index;
                break;
            case R.id.sdv_open_store_licence_2:
                picDialog.show();
                currentPicIndex = licence2Index;
                break;
            case R.id.sdv_open_store_licence_3:
                picDialog.show();
                currentPicIndex = licence3Index;
                break;
            case R.id.sdv_open_store_licence_4:
                picDialog.show();
                currentPicIndex = licence4Index;
                break;
            case R.id.sdv_open_store_licence_5:
                picDialog.show();
                currentPicIndex = licence5Index;
                break;
            case R.id.sdv_upload_logo_open_store:
                currentPicIndex = logoIndex;
                // The logo skips the source dialog and opens GetPictureActivity with request code
                // 565; its result reaches the presenter through onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), GetPictureActivity.class), 565);
                break;
            case R.id.tv_cancel_choose_pic:
                if (picDialog != null && picDialog.isShowing()) picDialog.dismiss();
                break;
            case R.id.tv_choose_pic:
                presenter.chooseFromAlbum();
                // Album picking dismisses the dialog here, while the take-photo branch leaves it
                // open; the presenter can close it through dismissPicDialog.
                picDialog.dismiss();
                break;
            case R.id.tv_open_store_get_code:
                presenter.requestVerifyCode(idEdit.getText().toString());
                break;
            case R.id.tv_take_pic:
                presenter.takePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    public void startCountdown() {

        // Removing the listener blocks repeat code requests until the countdown gives it back.
        getCodeView.setOnClickListener(null);
        getCodeView.setBackground(null);
        getCodeView.setTextColor(Color.GRAY);
        getCodeView.setText("剩余60秒");

        countdown.subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(Long count) {
                updateCountdown(count);
            }

            public void updateCountdown(Long count) {
                // Counts arrive from 0, one per second, so the first update shows 59 and count 59
                // shows 0 after sixty seconds.
                getCodeView.setText("剩余" + (59 - count) + "秒");
                // At count 60 the text set above is replaced at once: the stream is disposed, and
                // the button gets back its listener, background, colour and label.
                if (count > 59) {
                    subscription.dispose();
                    getCodeView.setOnClickListener(OpenStoreActivity.this);
                    getCodeView.setBackgroundResource(R.mipmap.bg_get_register_code);
                    getCodeView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    getCodeView.setText("获取验证码");
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showPicture(File file) {
        Uri uri = Uri.fromFile(file);
        // Example: after a tap on the first licence, currentPicIndex is 7. The image goes to
        // licence1View, it is uploaded as licence 1, and the second licence view becomes visible.
        // Each licence slot reveals the next one, and the fifth reveals none.
        switch (currentPicIndex) {
            case logoIndex:
                logoView.setImageURI(uri);
                presenter.uploadLogo(file);
                break;
            case licence1Index:
                licence1View.setImageURI(uri);
                presenter.uploadLicence(file, 1);
                licence2View.setVisibility(View.VISIBLE);
                break;
            case licence2Index:
                licence2View.setImageURI(uri);
                presenter.uploadLicence(file, 2);
                licence3View.setVisibility(View.VISIBLE);
                break;
            case licence3Index:
                licence3View.setImageURI(uri);
                presenter.uploadLicence(file, 3);
                licence4View.setVisibility(View.VISIBLE);
                break;
            case licence4Index:
                licence4View.setImageURI(uri);
                presenter.uploadLicence(file, 4);
                licence5View.setVisibility(View.VISIBLE);
                break;
            case licence5Index:
                licence5View.setImageURI(uri);
                presenter.uploadLicence(file, 5);
                break;
            // Reached when a picture arrives with no slot recorded; nothing is stored or uploaded.
            case noneIndex:
                ToastUtil.showToast(getApplicationContext(), "未知错误，请重试");
                break;
        }
        if (currentPicIndex != noneIndex) selectedPics.put(currentPicIndex, uri);
        // Reset so that a later stray result lands in the noneIndex case instead of overwriting
        // the previous slot.
        currentPicIndex = noneIndex;
    }

    @Override
    public void showRegion(String region) {
        regionView.setText(region);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed unchanged to the presenter.
        presenter.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showPermissionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Apply");
        builder.setMessage(message);
        // Back and outside taps cannot close the dialog; only Cancel or Settings do, and Settings
        // asks the presenter to open the app settings.
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("Settings", (dialog, which) -> {
            dialog.dismiss();
            presenter.openAppSettings();
        });
        builder.create().show();
    }

    @Override
    public void dismissPicDialog() {
        // Lets the presenter close the picture-source dialog, which the take-photo tap leaves
        // open.
        picDialog.dismiss();
    }

    @Override
    public void showAddress(String address) {
        addressEdit.setText(address);
    }

    public void bindPresenter(OpenStoreContract.OpenStorePresenter presenter) {
        this.presenter = presenter;
    }


}
