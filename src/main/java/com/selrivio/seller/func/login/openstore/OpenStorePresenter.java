/*
 * Presenter behind the open-store application form: it checks the typed fields and picked images,
 * sends every image in one multipart upload, then maps the returned comma-separated URLs back to
 * logo, ID card and licence slots by position and posts the application as JSON. Location arrives
 * as a PoiInfo event while registered through subscribe(); that event starts reverse geocoding,
 * whose city, district and street submit waits for, and opens an address confirmation dialog.
 * Photos come from the camera (permission request 0, capture request 8), the album (request 9) or
 * a logo result (request 565), all routed back through handleActivityResult.
 */
package com.selrivio.seller.func.login.openstore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selrivio.seller.R;
import com.selrivio.seller.api.wechat.SellerApplyApi;
import com.selrivio.seller.api.wechat.UploadApi;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.util.DensityUtil;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.MediaUtil;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.OpenStoreEntity;
import com.selrivio.seller.entity.post.PostVerifyCode;
import com.selrivio.seller.func.login.chooseposition.ChoosePositionActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenStorePresenter implements OpenStoreContract.OpenStorePresenter {

    /**
     * The same object is held twice: as the contract view for UI calls and as the concrete
     * activity for context, dialogs and starting intents.
     */
    private OpenStoreContract.OpenStoreView view;
    private OpenStoreActivity activity;

    /**
     * -1 marks "no position chosen yet"; submitStoreInfo refuses to submit while either coordinate
     * still holds it.
     */
    private double latitude = -1, longitude = -1;
    private String address;
    /**
     * Filled only by the reverse-geocode callback and reset to null whenever a new position starts
     * geocoding, so a null here means the city, district and street are not yet known.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent = null;

    private CompositeDisposable disposables;
    private File cacheFile;

    /**
     * Suggestion label inside the current address confirmation dialog; the geocode callback writes
     * the street and street number into it if a dialog has been shown.
     */
    private TextView addressView;
    /**
     * Counts onTextChanged calls in the confirmation dialog since it last opened; it decides when
     * the suggestion label is offered and is reset to 0 when the user confirms.
     */
    private int addressEditCount = 0;

    private File logoFile;
    private List<File> licenseImages;
    private File idCardFrontFile;
    private File idCardBackFile;

    // 是否提交了身份证图片
    private boolean hasIdCardImages = false;
    // 是否提交了银行卡图片
    private boolean hasBankPic = false;

    /**
     * Guards requestVerifyCode so a second tap while an SMS request is in flight only shows a
     * toast instead of sending again.
     */
    private boolean requesting = false;

    public OpenStorePresenter(OpenStoreContract.OpenStoreView view) {
        this.view = view;
        // The cast means the view passed in must be an OpenStoreActivity; any other implementation
        // throws ClassCastException here.
        this.activity = (OpenStoreActivity) view;
        view.setPresenter(this);
        // One timestamp-named file in the app cache dir, reused as the camera's output target for
        // every capture and read back when request 8 returns.
        cacheFile = new File(activity.getCacheDir() + File.separator + System.currentTimeMillis());
        disposables = new CompositeDisposable();
        // Licence images are kept by 1-based slot through uploadLicence, so list order is the
        // order they are uploaded and joined.
        licenseImages = new ArrayList<>(5);
    }

    @Override
    public void subscribe() {
        // Registration is what lets onUpdateRegioInfo receive PoiInfo events; without calling
        // subscribe() a chosen position never reaches this presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unsubscribe() {
        // clear() disposes pending uploads and requests but keeps the container usable, so
        // subscribe() can be called again later.
        disposables.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 提交申请
     *
     * @param shopName       店铺名称
     * @param invitationCode 邀请码
     * @param mobile         手机号
     * @param pwd            登录密码
     * @param verifyCode     验证码
     */
    @Override
    public void submitStoreInfo(String shopName, String invitationCode, String mobile, String pwd,
                String verifyCode) {
        // Checks run in order and only the first failing one shows its toast; nothing is sent
        // until every check passes.
        if (!DensityUtil.isMobileNumber(mobile)) {
            ToastUtil.showToast(activity, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(activity, "请输入密码");
        } else if (pwd.length() < 6) {
            ToastUtil.showToast(activity, "请输入不少于六位的密码");
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast(activity, "请输入验证码");
        } else if (verifyCode.length() < 4) {
            ToastUtil.showToast(activity, "请输入正确的验证码");
        } else if (TextUtils.isEmpty(shopName)) {
            ToastUtil.showToast(activity, "请输入商店名称");
        } else if (logoFile == null) {
            ToastUtil.showToast(activity, "请上传店铺logo");
        } else if (licenseImages.size() == 0) {
            ToastUtil.showToast(activity, "请上传店铺营业执照");
        } else if ((idCardFrontFile != null && idCardBackFile == null)
                || (idCardFrontFile == null && idCardBackFile != null)) {
            ToastUtil.showToast(activity, "如果您填写了身份证信息，请填写完整");
        } else if (latitude == -1 || longitude == -1) {
            ToastUtil.showToast(activity, "请选择位置");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast(activity, "请填写详细地址");
        } else if (addressComponent == null) {
            ToastUtil.showToast(activity, "正在更新数据，请稍后");
        } else {
            if (idCardFrontFile != null && idCardBackFile != null) {
                // Tells submitStoreApplication that URLs 1 and 2 belong to the ID card, which
                // shifts where licence URLs begin.
                hasIdCardImages = true;
            }

            // Upload order is logo, optional front, optional back, then licences;
            // submitStoreApplication reads the returned URLs by these same positions.
            List<File> files = new ArrayList<>();
            files.add(logoFile);
            if (idCardFrontFile != null) {
                files.add(idCardFrontFile);
            }
            if (idCardBackFile != null) {
                files.add(idCardBackFile);
            }
            files.addAll(licenseImages);
            // Sent along with the files as their type value.
            String fileType = "10";
            ApiClient.createSellerApi(UploadApi.class)
                    .uploadPics(ApiClient.buildMultipartFromList(files, fileType))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(activity, disposables, "正在上传...") {
                        @Override
                        public void onNextCorrect(Object response) {
                            handleUploadResult((String) response);
                        }

                        public void handleUploadResult(String urls) {
                            Logger.log("上传图片： " + urls);
                            // An empty reply means no URLs came back, so the application is not
                            // sent.
                            if (TextUtils.isEmpty(urls)) {
                                ToastUtil.showToast(activity, "提交失败请重试");
                            } else {
                                submitStoreApplication(shopName, invitationCode, urls.split(","),
                                        mobile, pwd, verifyCode);
                            }
                        }
                    });
        }
    }

    private void submitStoreApplication(String shopName, String invitationCode,
                                        String[] urls, String mobile, String pwd,
                                        String verifyCode) {

        // 营业执照在url数组中的起始位置
        int start = 1;
        // Picks the index of the first licence URL. Example with ID images: urls = [logo, front,
        // back, lic1, lic2] gives start 3 and licence "lic1,lic2"; without them urls = [logo,
        // lic1] gives start 1.
        if (hasIdCardImages || hasBankPic) {
            start = 3;
        }
        if (hasIdCardImages && hasBankPic) {
            start = 5;
        }
        // If the reply holds fewer URLs than the images ahead of the licences, there is no licence
        // URL to send, so the submission stops with a toast.
        if (start >= urls.length) {
            ToastUtil.showToast(activity, "未知异常，请返回重试");
            return;
        }
        // 上传照片成经营执照地址
        String uploadLicense = urls[start];
        // Rebuilds a comma-joined string from the split URLs, from start to the end of the array.
        for (int i = start + 1; i < urls.length; i++) {
            uploadLicense += "," + urls[i];
        }

        // 上传照片成身份证地址
        String uploadIdCard = null;
        if (hasIdCardImages) {
            uploadIdCard = urls[1] + "," + urls[2];
        }
        // 上传照片的银行卡地址
        String uploadBankPic = null;
        if (hasBankPic && hasIdCardImages) {
            // 如果有身份证图片，则第3、4张为银行卡图片
            uploadBankPic = urls[3] + "," + urls[4];
        } else if (hasBankPic && !hasIdCardImages) {
            // 如果没有身份证照片，则第1、2张为银行卡图片
            uploadBankPic = urls[1] + "," + urls[2];
        }

        OpenStoreEntity entity = new OpenStoreEntity();
        // An empty invitation code leaves the entity's field at its default instead of sending an
        // empty string.
        if (!TextUtils.isEmpty(invitationCode)) {
            entity.inviteCode = invitationCode;
        }
        entity.password = pwd;
        entity.smsVerifyCode = verifyCode;
        entity.mobile = mobile;
        // Index 0 is always the logo because it was added to the upload list first.
        entity.logo = urls[0];
        entity.company = shopName;
        entity.companyAdd = address;
        entity.latitude = latitude;
        entity.longitude = this.longitude;
        // submitStoreInfo checked addressComponent before uploading, so these reads expect the
        // geocode result to still be present.
        entity.companyCity = addressComponent.city;
        entity.companyArea = addressComponent.district;
        entity.companyTown = addressComponent.street;
        entity.bussinessLicenseImage = uploadLicense;
        if (!TextUtils.isEmpty(uploadBankPic)) {
            entity.bankPic = uploadBankPic;
        }

        ApiClient.createSellerApi(SellerApplyApi.class)
                .applySeller(ApiClient.toJsonBody(entity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(activity, disposables, "提交中...") {
                    @Override
                    public void onNextCorrect(Object t) {
                        handleSubmitResult((Boolean) t);
                    }

                    public void handleSubmitResult(Boolean result) {
                        if (result) {
                            // The dialog cannot be cancelled, so its only way out is the button,
                            // which finishes the activity.
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                    .setMessage("申请成功，我们会尽快审核，审核结果会以短信的形式" +
                                            "发送到您的手机上，请您留意")
                                    .setCancelable(false)
                                    .setPositiveButton("确定", (d, w) -> {
                                        activity.finish();
                                    }).setTitle("申请成功").create();
                            // The submit call may return after the user left the screen; showing a
                            // dialog on a destroyed activity would fail, so it is skipped.
                            if (!activity.isDestroyed()) {
                                dialog.show();
                            }
                        } else {
                            ToastUtil.showToast(activity, "申请失败，请耐心等待审核");
                        }
                    }
                });
    }

    @Override
    public void onPermissionResult(int requestCode, @NonNull String[] permissions,
                                   @NonNull int[] grantResults) {
        // Request code 0 is the one takePhoto uses, and only CAMERA is requested, so the first
        // grant result is the camera's.
        if (requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 有了权限，可以使用摄像头
                takePhoto();
            } else {
                // 没有权限，提示开启权限
                view.showPermissionDialog("您拒绝了权限，请向往设置中重新授予");
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any cancelled or failed result is reported the same way, whatever request it came from.
        if (resultCode != Activity.RESULT_OK) {
            ToastUtil.showToast(activity.getApplicationContext(), "获取失败，请重试");
        } else if (requestCode == 565) {
            // The logo result only replaces logoFile; requests 8 and 9 below store nothing in the
            // presenter and only hand the saved file to the view.
            logoFile = new File(intent.getData().getPath());
            view.showPicture(logoFile);
        } else if (requestCode == 8) {
            // The catch covers errors thrown while building the chain; failures inside the io work
            // reach the error consumer instead.
            try {
                Uri uri = Uri.fromFile(cacheFile);
                // The camera wrote into cacheFile; it is decoded scaled down and saved under a new
                // timestamped name off the main thread, then shown on the main thread.
                Observable.create((ObservableOnSubscribe<File>) emitter -> emitter.onNext(
                        MediaUtil.saveBitmapWithTimestamp(
                                activity.getApplicationContext(),
                                MediaUtil.decodeScaledBitmap(uri.getPath()))))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<File>) file -> view.showPicture(file),
                                e -> ToastUtil.showToast(activity, "获取拍照数据异常，请尝试从" +
                                        "相册直接选取"));
            } catch (Exception e) {
                ToastUtil.showToast(activity, "获取拍照数据异常，请尝试从" +
                        "相册直接选取");
            }
        } else if (requestCode == 9) {
            String path = null;
            // From KitKat (API 19) on, picked content may come back as a document Uri, so a
            // different path resolver is used than on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                path = MediaUtil.resolveFilePath(activity.getApplicationContext(), intent);
            } else {
                path = MediaUtil.getPathFromIntent(
                        activity.getApplicationContext(), intent);
            }
            // Decoding happens here on the calling thread; only saving the decoded bitmap moves to
            // the io scheduler.
            Bitmap bitmap = MediaUtil.decodeScaledBitmap(path);
            if (bitmap == null) {
                activity.runOnUiThread(() -> ToastUtil.showToast(
                        activity, "获取文件失败，请确认文件合法性"));
            } else {
                Observable.create((ObservableOnSubscribe<File>) emitter -> emitter.onNext(
                        MediaUtil.saveBitmapWithTimestamp(
                                activity.getApplicationContext(), bitmap)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<File>) file -> view.showPicture(file));
            }
        }
    }

    @Override
    public void chooseFromAlbum() {
        // GET_CONTENT with an image type lets any installed picker return one image; the result
        // comes back to handleActivityResult as request 9.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 9);
    }

    @Override
    public void takePhoto() {
        if (!DensityUtil.hasPermission(activity.getApplicationContext(),
                Manifest.permission.CAMERA)) {
            // From Android M on, camera permission is asked at runtime and the answer arrives in
            // onPermissionResult; before M it is granted at install, so its absence can only be
            // fixed in settings.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                view.showPermissionDialog("没有拍照权限，请向往设置中重新授予");
            }
        } else {
            Intent it = new Intent();
            // The authority string must match the FileProvider declared in the manifest, otherwise
            // getUriForFile throws.
            Uri outUri = FileProvider.getUriForFile(activity,
                    "com.selrivio.seller.fileprovider",
                    cacheFile);
            it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image into cacheFile, overwriting the
            // previous capture.
            it.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            activity.startActivityForResult(it, 8);
            view.dismissPicDialog();
        }
    }

    @Override
    public void openAppSettings() {
        Intent intent = new Intent();
        // This starts the system settings app's application manager screen by its public action.
        intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        activity.startActivity(intent);
    }

    @Override
    public void chooseRegion() {
        // The chosen place comes back, if at all, as a PoiInfo event handled by onUpdateRegioInfo,
        // not as an activity result.
        activity.startActivity(new Intent(activity, ChoosePositionActivity.class));
    }

    @Override
    public void uploadLogo(File file) {
        logoFile = file;
    }

    @Override
    public void uploadLicence(File file, int position) {
        // position is 1-based. An existing slot is replaced: with size 2, position 2 removes index
        // 1 and adds at 1. With size 2, position 3 appends at index 2; a position more than one
        // past the end makes add throw IndexOutOfBoundsException.
        if (licenseImages.size() >= position) {
            licenseImages.remove(position - 1);
        }
        licenseImages.add(position - 1, file);
    }

    @Override
    public void validateAddress(String address) {
        // This is the only place the submitted address changes; the confirmation dialog's button
        // updates the view, not this field.
        this.address = address;
    }

    @Override
    public void requestVerifyCode(String mobile) {
        if (requesting) {
            ToastUtil.showToast(activity, "正在请求，请稍后");
        } else {
            requesting = true;
            // An invalid number releases the guard at once, since no request was started.
            if (!DensityUtil.isMobileNumber(mobile)) {
                ToastUtil.showToast(activity, "请输入正确的手机号");
                requesting = false;
            } else {
                ApiClient.createSellerApi(SellerApplyApi.class)
                        .sendSms(ApiClient.toJsonBody(new PostVerifyCode(mobile, 5)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver(activity, disposables) {
                            @Override
                            public void onNextCorrect(Object t) {
                                handleVerifyResult((Boolean) t);
                            }

                            public void handleVerifyResult(Boolean result) {
                                if (result) {
                                    ToastUtil.showToast(activity, "发送成功");
                                    // The countdown starts only on a true reply; a false one shows
                                    // nothing here.
                                    view.startCountdown();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // The guard is released only in this onFinish override, so a new
                                // request stays blocked until BaseObserver calls it.
                                requesting = false;
                            }
                        });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRegioInfo(PoiInfo poiInfo) {
        // 反地理编码
        reverseGeocode(poiInfo);
        Logger.log("开店： " + "address: " + address);
        latitude = poiInfo.location.latitude;
        longitude = poiInfo.location.longitude;
        view.showRegion(poiInfo.name);
        view.showAddress(poiInfo.address);
        // The place's address is put into an editable dialog so the user can correct it before it
        // is shown as final.
        showAddressConfirmDialog(poiInfo.address);
    }

    private void reverseGeocode(PoiInfo poiInfo) {
        activity.showProgressBar(true);
        // The last position's city, district and street no longer apply; submit waits for these.
        addressComponent = null;
        final GeoCoder geoCoder = GeoCoder.newInstance();
        final ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(poiInfo.location);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                activity.showProgressBar(false);
                // A null detail leaves addressComponent null, so submit keeps showing its "please
                // wait" toast until another position geocodes successfully.
                addressComponent = result.getAddressDetail();
                if (addressComponent == null) {
                    ToastUtil.showToast(activity, "获取地址失败 " + result.error);
                } else {
                    Logger.log("province： " + addressComponent.province);
                    Logger.log("city： " + addressComponent.city);
                    Logger.log("district： " + addressComponent.district);
                    Logger.log("street： " + addressComponent.street);
                    Logger.log("streetNumber： " + addressComponent.streetNumber);
                    if (addressView != null) {
                        // Offers street plus street number as an alternative address in the
                        // dialog; the label stays hidden until the text watcher shows it.
                        addressView.setText(addressComponent.street + addressComponent.streetNumber);
                    }
                }
                // The GeoCoder is created per lookup and destroyed once its single result is
                // handled.
                geoCoder.destroy();
            }
        });
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * 地址从网络返回，有可能不准确或者不完整，让其手动确认
     */
    private void showAddressConfirmDialog(String address) {
        View v = View.inflate(activity, R.layout.layout_dialog_confirm_address, null);
        ImageView clean = v.findViewById(R.id.iv_confirm_dialog_clear);
        EditText editText = v.findViewById(R.id.et_confirm_dialog);
        addressView = v.findViewById(R.id.tv_confirm_dialog_another);
        // The suggestion starts hidden; tapping it copies its text into the field, moves the
        // cursor to the end and hides it again.
        addressView.setVisibility(View.INVISIBLE);
        addressView.setOnClickListener(v1 -> {
            editText.setText(addressView.getText());
            editText.setSelection(addressView.getText().length());
            addressView.setVisibility(View.INVISIBLE);
        });
        clean.setOnClickListener(view1 -> {
            editText.setText("");
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The setText at the end of this method already counts once, so user edits start
                // at 2. Edits 2 to 4 show the suggestion if it has text; from the fifth change on
                // it shows only when the field is empty.
                addressEditCount++;
                if (addressEditCount > 1 && addressEditCount < 5 && !TextUtils.isEmpty(addressView.getText())) {
                    addressView.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && addressEditCount >= 5 && !TextUtils.isEmpty(addressView.getText())) {
                    addressView.setVisibility(View.VISIBLE);
                } else {
                    addressView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text to clear.
                if (s.length() > 0) {
                    clean.setVisibility(View.VISIBLE);
                } else {
                    clean.setVisibility(View.GONE);
                }
            }
        });
        // Filling the field here triggers the watcher, raising addressEditCount to 1 before the
        // user types.
        editText.setText(address);
        editText.setSelection(address.length());
        // The dialog cannot be cancelled, so the user must confirm an address; confirming passes
        // the edited text to the view and resets the edit counter for the next dialog.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(v)
                .setMessage("请核实您的详细地址，不规范的地址会导致审核不通过。")
                .setPositiveButton("确认", (d, w) -> {
                    view.showAddress(editText.getText().toString());
                    d.dismiss();
                    addressEditCount = 0;
                })
                .setTitle("地址核实").create().show();
    }
}
