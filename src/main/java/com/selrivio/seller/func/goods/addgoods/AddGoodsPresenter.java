/*
 * Runs the add and edit product screen. The screen is filled either from intent extras
 * (loadFromIntent) or, on page type 5, from a barcode lookup, and the presenter keeps the lookup's
 * extra attributes. On submit it uploads a newly picked picture first, then posts the product: a
 * create request on type 5, an update request otherwise. Scanner and picture picker results come
 * back only if the host activity forwards them to onActivityResult. setPageType must run before
 * loadFromIntent, onCodeScanned or submit, since all of them read pageType. Every request is added
 * to one CompositeDisposable, which unsubscribe disposes.
 */
package com.selrivio.seller.func.goods.addgoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.ProductApi;
import com.selrivio.seller.api.wechat.UploadApi;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.entity.event.EventWaitCheckEvent;
import com.selrivio.seller.entity.post.PostGoodsInfo;
import com.selrivio.seller.func.common.GetPictureActivity;
import com.selrivio.seller.func.common.ScanCodeActivity;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

/**
 * 添加商品Presenter
 */
public class AddGoodsPresenter implements AddGoodsContract.Presenter {

    /**
     * Id of the product being edited, given to the constructor. It is sent as info.id on every
     * post, while the "id" extra read in loadFromIntent is not used here.
     */
    private final int goodsId;
    /**
     * The view must also be the Activity: the constructor casts it, and a view that is not an
     * Activity throws ClassCastException there.
     */
    private final AddGoodsContract.AddGoodsView view;
    private final CompositeDisposable disposables;
    /**
     * The application context is used for toasts and intents. Dialogs and startActivityForResult
     * go through the activity field instead.
     */
    private final Context context;
    private final Activity activity;

    /**
     * These request codes tell the two kinds of result apart in onActivityResult.
     */
    private final int scanRequestCode = 1;
    private final int pictureRequestCode = 2;

    // 页面类型
    private int pageType;
    /**
     * A scanned code must be exactly this many characters. A 12-character code, for example, is
     * rejected with a toast and the inputs are left as they were.
     */
    private final int barcodeLength = 13;
    /**
     * These lookup-only attributes are filled only by a successful barcode lookup and are sent
     * only on page type 5. resetFields() clears them for the next add or scan.
     */
    private Integer brandId;
    private String packing;
    private Integer state;
    private Integer cateId;
    private String sku;

    /**
     * Set only when the user picks a picture, and cleared when a remote image is shown or after
     * "继续添加". A non-null value makes submit upload it before posting.
     */
    private File imageFile;
    /**
     * Server-side image name taken from the intent or the lookup. submit sends it as is when no
     * new file was picked.
     */
    private String masterImgPath = null;

    /**
     * setPresenter is called last, so every field is assigned before the view can call back into
     * the presenter.
     */
    public AddGoodsPresenter(AddGoodsContract.AddGoodsView view, int id) {
        activity = (Activity) view;
        context = activity.getApplicationContext();
        disposables = new CompositeDisposable();
        this.view = view;
        goodsId = id;
        view.setPresenter(this);
    }

    /**
     * Nothing is loaded here. Data arrives only through loadFromIntent or a barcode lookup.
     */
    @Override
    public void subscribe() {

    }

    /**
     * 进入页面
     *
     * @param type 页面类型，5 为添加商品
     */
    public void setPageType(int type) {
        // postGoods reads this value: 3 and 4 send state 2 through the update request, 5 creates a
        // product with the lookup attributes, and any other value updates without setting state.
        pageType = type;
    }

    /**
     * 扫描二维码
     */
    public void openScanner() {
        // The result comes back with scanRequestCode through onActivityResult.
        activity.startActivityForResult(new Intent(context, ScanCodeActivity.class), scanRequestCode);
    }

    /**
     * 条形码被扫描后设置
     *
     * @param code 条形码
     */
    public void onCodeScanned(String code) {
        // Both flags are reset before the lookup. The lookup later sets (true, true) when the
        // product was already added and (true, false) when nothing matched.
        view.setCodeState(false, false);
        // The lookup does nothing unless the code is non-empty and pageType is 5.
        fetchGoodsByCode(code);
    }

    /**
     * 有可能传递过来，码、名称、价格、规格等值
     */
    public void loadFromIntent(Intent data) {
        // Missing extras fall back to defaults: id -1, both prices 0, and isTop 0, which leaves
        // the top checkbox unchecked because only 2 counts as checked.
        GoodsManageEntity manageEntity = new GoodsManageEntity();
        manageEntity.id = data.getIntExtra("id", -1);
        manageEntity.name = data.getStringExtra("name");
        manageEntity.price = data.getDoubleExtra("price", 0);
        manageEntity.productCode = data.getStringExtra("productCode");
        manageEntity.marketPrice = data.getDoubleExtra("marketPrice", 0);
        manageEntity.normName = data.getStringExtra("normName");
        manageEntity.brandName = data.getStringExtra("brandName");
        manageEntity.masterImg = data.getStringExtra("masterImg");
        manageEntity.errMsg = data.getStringExtra("errMsg");
        manageEntity.isTop = data.getIntExtra("isTop", 0);
        // 填充数据
        showGoodsInfo(manageEntity);
        // 展示UI
        view.showMode(pageType);
    }

    /**
     * 填充数据
     */
    private void showGoodsInfo(GoodsManageEntity manageEntity) {
        // 填充数据
        view.showCode(manageEntity.productCode);
        view.showName(manageEntity.name);
        view.showPrice(manageEntity.price);
        view.showSpec(manageEntity.normName);
        view.showReason(manageEntity.errMsg);

        Logger.log("设置是否选中： " + manageEntity.isTop);
        // Top is encoded as 2; postGoods sends 2 for top and 1 otherwise. So isTop 1 or 0 gives an
        // unchecked box.
        view.setTopChecked(manageEntity.isTop == 2);
        // 是否显示主图
        if (!TextUtils.isEmpty(manageEntity.masterImg)) {
            // When a remote image name is present, any locally picked file is dropped, so submit
            // reuses this name instead of uploading. When it is empty, the earlier imageFile and
            // masterImgPath are kept.
            view.showPicture(Uri.parse("https://www.shop.example/file/images/" + manageEntity.masterImg));
            imageFile = null;
            masterImgPath = manageEntity.masterImg;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == scanRequestCode) {
                // 扫描成功返回
                Logger.log("扫码成功回调");
                // This path only checks the length and shows the code. It does not start the
                // barcode lookup that onCodeScanned runs.
                String code = data.getStringExtra("key:scan:code");
                if (code.length() != barcodeLength) {
                    // 不满足条形码长度需求，视为异常
                    ToastUtil.showToast(context, "扫码异常，请重试");
                } else {
                    // 清空商品信息
                    view.clearInputs();
                    // The earlier product's lookup attributes must not go out with the new code.
                    resetFields();
                    // 显示条形码
                    view.showCode(code);
                }
            } else if (requestCode == pictureRequestCode) {
                // 添加商品里的相册选择图片回调
                imageFile = new File(data.getData().getPath());
                // The picked picture's path is kept for upload at submit time, and the same Uri is
                // shown right away.
                view.showPicture(data.getData());
            }
        }
    }

    /**
     * 根据条形码获取商品信息
     */
    private void fetchGoodsByCode(String code) {
        // 仅添加商品时，才会请求该接口获取商品信息
        if (!TextUtils.isEmpty(code) && pageType == 5) {
            // Paired with showLoading(false) in onFinish.
            view.showLoading(true);
            ApiClient.createSellerApi(ProductApi.class)
                    .getProductByCode(code)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(context, disposables) {
                        @Override
                        public void onNextCorrect(Object o) {
                            onGoodsLoaded((GoodsManageEntity) o);
                        }

                        public void onGoodsLoaded(GoodsManageEntity manageEntity) {
                            // 商品信息获取成功
                            Logger.log("根据二维码获取信息： " + manageEntity.toString());
                            // The checks run in order: a non-null sellerId reports the product as
                            // already added, an empty name counts as no match, and only a full
                            // match stores the lookup attributes and fills the form.
                            if (manageEntity.sellerId != null) {
                                // 该商品已经添加过了
                                ToastUtil.showToast(context, "该商品已经添加过了哦，请选择其他商品");
                                view.setCodeState(true, true);
                            } else if (TextUtils.isEmpty(manageEntity.name)) {
                                // 没有查到商品信息
                                ToastUtil.showToast(context, "没有匹配到商品信息，请手动填写    ");
                                view.setCodeState(true, false);
                            } else {
                                // These values are sent only by postGoods on page type 5 and stay
                                // null when the lookup found nothing.
                                brandId = manageEntity.productBrandId;
                                state = manageEntity.state;
                                packing = manageEntity.packing;
                                cateId = manageEntity.productCateId;
                                // 填充数据
                                showGoodsInfo(manageEntity);
                                sku = manageEntity.sku;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // super.onFinish runs first, then the loading indicator is hidden.
                            super.onFinish();
                            view.showLoading(false);
                        }
                    });
        }
    }

    /**
     * 提交商品信息
     */
    public void submit(String productCode, String name, String price, String normName, boolean top) {
        // A new local file means an upload comes first. Without one, masterImgPath is posted, and
        // if it is null, postGoods leaves the product's image field unset.
        if (imageFile != null) {
            ApiClient
                    .createSellerApi(UploadApi.class)
                    .uploadPics(ApiClient.buildMultipartFromArray("12", imageFile))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(activity, disposables, "正在提交...") {
                        @Override
                        public void onNextCorrect(Object o) {
                            onImageUploaded((String) o);
                        }

                        public void onImageUploaded(String data) {
                            Logger.log("图片上传data: " + data);
                            String imgPath;
                            // A comma-separated reply keeps its first entry: "a.jpg,b.jpg" becomes
                            // "a.jpg".
                            if (data.contains(",")) {
                                // 返回多个路径时只取第一个
                                String[] datas = data.split(",");
                                imgPath = datas[0];
                            } else {
                                imgPath = data;
                            }
                            // Posting runs from the upload callback, so the product goes out only
                            // after an upload result has arrived.
                            postGoods(productCode, name, price, normName, imgPath, top);
                        }
                    });
        } else {
            postGoods(productCode, name, price, normName, masterImgPath, top);
        }
    }

    /**
     * 调用商品接口
     */
    private void postGoods(String productCode, String name, String price, String normName, String masterImg, boolean top) {
        PostGoodsInfo info = new PostGoodsInfo();
        // 上新，修改给定状态
        switch (pageType) {
            case 3:
                info.state = 2;
                break;
            case 4:
                info.state = 2;
                break;
            case 5:
                info.state = state;     // 状态
                info.packing = packing; // 包装
                info.productBrandId = brandId;  // 品牌
                info.productCateId = cateId;    // 分类
                info.sku = sku;
                break;
        }
        info.id = goodsId;
        info.name = name;
        info.productCode = productCode;
        // price must parse as a double. An empty or non-numeric string throws
        // NumberFormatException here, before any request is made.
        info.price = Double.valueOf(price);
        info.normName = normName;
        // true becomes 2 and false becomes 1, the same encoding that showGoodsInfo reads back.
        info.isTop = top ? 2 : 1;
        // A null image name leaves the field at its default, so the request carries no new image.
        if (masterImg != null) {
            info.masterImg = masterImg;
        }

        Logger.log("添加商品： " + info.toString());
        // Only type 5 creates a product; every other page type updates the product with goodsId.
        if (pageType == 5) {
            ApiClient.createSellerApi(ProductApi.class)
                    .createProduct(ApiClient.toJsonBody(info))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(activity, disposables, "正在提交...") {
                        @Override
                        public void onNextCorrect(Object o) {
                            onCreated((Boolean) o);
                        }

                        public void onCreated(Boolean success) {
                            if (success) {
                                // 添加成功，发送已更新提示
                                if (info.state != null && info.state == 6) {
                                    showResultDialog("添加成功，商品已经自动通过审核，您可以在待售区查看、上架此商品");
                                } else {
                                    // 通知更新待审核记录
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventWaitCheckEvent());
                                    showResultDialog("添加成功，您可以在待审核区查看此商品。");
                                }
                            }
                        }
                    });
        } else {
            // 上新、修改
            ApiClient.createSellerApi(ProductApi.class)
                    .updateProduct(ApiClient.toJsonBody(info))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(activity, disposables, "正在提交...") {
                        @Override
                        public void onNextCorrect(Object o) {
                            onUpdated((Boolean) o);
                        }

                        public void onUpdated(Boolean result) {
                            if (result) {
                                // 修改成功
                                org.greenrobot.eventbus.EventBus.getDefault().post(info);
                                ToastUtil.showToast(context, "修改成功");
                                if (pageType == 4) {
                                    // 通知待审核记录更新
                                    Logger.log("发送广播UpdateWaitCheckEvent");
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventWaitCheckEvent());
                                }
                                activity.finish();
                            }
                        }
                    });
        }
    }

    /**
     * 显示提交成功对话框
     */
    private void showResultDialog(String message) {
        // The dialog cannot be cancelled, so the user must either clear the form for another add
        // or close the screen.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setPositiveButton("继续添加", (dialogInterface, i) -> {
                    // 清空记录
                    dialogInterface.dismiss();
                    view.clearInputs();
                    // resetFields does not clear imageFile, so it is cleared here so the next
                    // product does not re-upload this picture.
                    imageFile = null;
                    // 切换页面
                    view.showMode(5);
                    // 置空数据
                    resetFields();
                }).setNegativeButton("返回", (dialogInterface, i) -> {
                    // 关闭页面
                    dialogInterface.dismiss();
                    activity.finish();
                }).setCancelable(false)
                .setMessage(message)
                .create();
        // The request may finish after the activity is destroyed; the dialog is then not shown.
        if (!activity.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * 置空数据
     */
    private void resetFields() {
        // Clears the lookup attributes and masterImgPath but not imageFile. The dialog clears
        // imageFile itself, while the scan path in onActivityResult keeps it.
        brandId = null;
        packing = null;
        state = null;
        cateId = null;
        sku = null;
        masterImgPath = null;
    }

    public void openPicturePicker() {
        // The result comes back with pictureRequestCode through onActivityResult.
        activity.startActivityForResult(new Intent(context, GetPictureActivity.class), pictureRequestCode);
    }

    @Override
    public void unsubscribe() {
        // Cancels requests still running. After this, the disposed composite disposes anything
        // added to it, so later calls cannot run their callbacks.
        disposables.dispose();
    }
}
