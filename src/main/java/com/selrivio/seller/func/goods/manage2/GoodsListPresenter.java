/*
 * Drives the goods management screen: it loads seller categories, then pages of goods for the
 * checked category, and hands the view the same two lists it keeps changing, then tells the
 * adapter to redraw. Category loading runs first (from subscribe) and auto-selects the first
 * category, whose id becomes cateId; refresh, loadMore and category taps all go through loadGoods,
 * which picks the on-sale or recently-edited request by recentMode. Paging is held in page,
 * needReset and goodsRequest, which resetList rewinds together. Put-away and sold-out actions post
 * a state change, drop the item and offer a Snackbar undo that posts the opposite state. EventBus
 * edit notices patch matching items in place.
 */
package com.selrivio.seller.func.goods.manage2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrivio.seller.api.wechat.ProductApi;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.entity.post.PostGoodsInfo;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品管理界面 P
 */
public class GoodsListPresenter implements GoodsManageContract.Presenter, GoodsActionListener {

    /**
     * Every request observer is built with this container, and unsubscribe clears it, so no
     * request still in flight then can reach the view afterwards.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;

    private final GoodsManageContract.View view;
    //分页加载
    private final int pageSize = 20;
    /**
     * One-based page index: loadMore advances it before requesting, a failed page steps it back,
     * and resetList returns it to 1.
     */
    private int page = 1;
    //商品分类
    private final int hotCateId = -1;
    /**
     * Both sentinel ids are client-side categories; requestGoods turns -1 into sort "1" and -2
     * into sort "2" instead of sending them as a category id.
     */
    private final int latestCateId = -2;

    /**
     * Category of the list now shown; refresh and loadMore reload it. It starts at 0, so the first
     * tap on any category with a nonzero id counts as a change.
     */
    private int cateId;

    /**
     * The view receives these same list instances in subscribe, so adding or removing here shows
     * up once the adapter is notified.
     */
    private final List<GoodsManageEntity> goodsList;
    private final List<CateEntity> cateList;

    private final Context context;
    private final Activity activity;

    /**
     * Must be set through setAdapter before the first goods reply or error, since those paths call
     * it without a null check.
     */
    private RefreshWrapperAdapter<GoodsAdapter> adapter;
    /**
     * Set by resetList and consumed by the next successful page, which then replaces the list
     * instead of appending.
     */
    private boolean needReset = false;
    // The goods page request in flight; a reset drops it so its reply cannot land in the new list.
    private io.reactivex.disposables.Disposable goodsRequest;

    /**
     * Must be set before a put-away or sold-out succeeds, because the Snackbars are made on it.
     */
    private View anchorView;//锚点

    /**
     * Shared by put-away and sold-out, so only one of either is posted at a time; each observer
     * clears it in onFinish.
     */
    private boolean isPosting = false;//防止重复提交请求

    /**
     * Read when categories arrive and on every goods load, so setRecentMode has to be called
     * before subscribe to take effect.
     */
    private boolean recentMode = false;// false:在售模式  true :最近修改模式

    /**
     * The application context goes to the list request observers and toasts, while the Activity is
     * needed for startActivity and for the observers that show a progress message.
     */
    public GoodsListPresenter(GoodsManageContract.View view, Activity activity) {
        this.activity = activity;

        this.view = view;
        this.context = this.activity.getApplicationContext();

        disposables = new io.reactivex.disposables.CompositeDisposable();

        view.setPresenter(this);

        goodsList = new ArrayList<>();
        cateList = new ArrayList<>();
    }

    @Override
    public void subscribe() {
        // Registers for PostGoodsInfo events handled by onDataChanged; unsubscribe must
        // unregister, or the presenter stays registered.
        EventBus.getDefault().register(this);
        // The view gets the live lists once; later changes reach it only through adapter or notify
        // calls.
        view.showGoodsList(goodsList, this);
        view.showCateList(cateList, this);
        loadCategories();
    }

    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        disposables.clear();
    }

    private void loadCategories() {
        view.setLoadingVisible(true);

        ApiClient.createSellerApi(ProductApi.class)
                .getCates(2)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CateEntity>>(context, disposables) {
                    @Override
                    public void onNextCorrect(List<CateEntity> cateEntityList) {
                        // Server categories are appended first; the synthetic entries below are
                        // then put in front of them.
                        cateList.addAll(cateEntityList);

                        if (!recentMode) {
                            //如果是在售商品,在最前方添加热卖商品/最新上架 项目
                            CateEntity hotCate = new CateEntity();
                            hotCate.id = hotCateId;
                            hotCate.name = "热销商品";

                            CateEntity newGoodsCate = new CateEntity();
                            newGoodsCate.id = latestCateId;
                            newGoodsCate.name = "最新上架";

                            cateList.add(0, hotCate);
                            // Each insert goes to index 0, so the order ends up [最新上架 (-2), 热销商品
                            // (-1), server categories…]; the auto-selected first entry is
                            // therefore -2, which requests sort "2".
                            cateList.add(0, newGoodsCate);
                        }else {
                            //如果是最近修改模式
                            CateEntity cateEntity = new CateEntity();
                            cateEntity.id = hotCateId;
                            cateEntity.name = "最近修改";
                            // In recent mode the single synthetic entry reuses id -1, which
                            // requestEditedGoods maps to sort "3" instead.
                            cateList.add(0, cateEntity);
                        }

                        if (cateList.size() != 0) {
                            cateList.get(0).isChecked = true; //第一个分类自动选中
                            view.notifyCateListChanged();
                            // Starts the first goods load and sets cateId, which later refresh and
                            // loadMore calls reuse.
                            loadGoods(cateList.get(0).id);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.setLoadingVisible(false);
                    }
                });
    }

    private void loadGoods(int cateId) {
        this.cateId = cateId;
        // Only a first page turns on the pull-to-refresh spinner; later pages show through the
        // adapter's load-more state.
        if (page == 1) view.setRefreshing(true);

        if (recentMode){
            //最近修改
            requestEditedGoods(cateId);
        }else {
            //在售
            requestGoods(cateId);
        }
    }

    private void requestGoods(int cateId) {
        String passCateId = null;
        String sort = null;

        // Example: cateId -1 sends category null with sort "1"; cateId 12 sends category "12" with
        // sort null.
        if (cateId == hotCateId) {
            //-1 : 热销
            sort = "1";
        } else if (cateId == latestCateId) {
            //-2 :最新
            sort = "2";
        } else {
            passCateId = cateId + "";
        }

        Logger.log("请求在商品：    passCateId :" + passCateId + "  sort: " + sort);

        // The doOnSubscribe step stores the request's Disposable so resetList can drop a reply
        // still on its way when the category changes or the list is refreshed.
        ApiClient.createSellerApi(ProductApi.class)
                .getProducts(pageSize, page, 6, null, null, passCateId, sort)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> goodsRequest = d)
                .subscribe(new BaseObserver<List<GoodsManageEntity>>(context, disposables) {
                    @Override
                    public void onNextCorrect(List<GoodsManageEntity> productEntities) {
                        Logger.log(productEntities.toString());
                        showGoods(productEntities);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed next page is asked for again by the next load-more.
                        if (page > 1) page--;
                        adapter.updateData();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The spinner is turned off here whether the page was the first one or
                        // not.
                        view.setRefreshing(false);
                    }
                });
    }

    /**
     * Appends a page, or replaces the list when a reset is pending, and updates the empty view and
     * the adapter's no-more-data flag.
     */
    private void showGoods(List<GoodsManageEntity> productEntities) {
        if (needReset) {
            Logger.log("isResetData");
            goodsList.clear();
        }
        goodsList.addAll(productEntities);
        // Emptiness is judged on the whole list, so an empty later page keeps the items already
        // shown.
        view.setEmptyVisible(goodsList.size() == 0);

        // Example with pageSize 20: a page of 20 leaves more to load, a page of 13 ends paging; if
        // the last page holds exactly 20, one more load returns 0 items and ends it.
        adapter.setNoMoreData(productEntities.size() < pageSize);

        if (needReset) {
            // A full update after a reset, since the old items were cleared; an appended page only
            // needs updateData.
            adapter.updateAllData();
            needReset = false;
        } else {
            adapter.updateData();
        }
    }

    private void requestEditedGoods(int cateId) {
        // A category id of 0 shows the empty state and stops the spinner without sending any
        // request.
        if(cateId==0){
            //没有修改过商品
            view.setEmptyVisible(true);
            view.setRefreshing(false);
        }else {
            String passCateId = null;
            String sort = null;

            // Only -1 is special here, because recent mode adds no -2 entry; every other id is
            // sent as the category.
            if (cateId == hotCateId) {
                //-1 : 最近更新
                sort = "3";
            } else {
                passCateId = cateId + "";
            }

            ApiClient.createSellerApi(ProductApi.class)
                    .getProducts(pageSize, page, 7, null, null, passCateId, sort)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> goodsRequest = d)
                    .subscribe(new BaseObserver<List<GoodsManageEntity>>(context, disposables) {
                        @Override
                        public void onNextCorrect(List<GoodsManageEntity> productEntities) {
                            showGoods(productEntities);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (page > 1) page--;
                            adapter.updateData();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            view.setRefreshing(false);
                        }
                    });
        }
    }

    private void resetList() {
        // Disposing the pending page keeps a late reply for the old category or page from being
        // appended after the list is cleared.
        if (goodsRequest != null) goodsRequest.dispose();
        page = 1;
        adapter.resetLoadState();
        needReset = true;
        // needReset stays set until a page actually arrives, so the old items stay visible until
        // the new ones replace them.
        view.scrollGoodsToTop();
    }

    @Override
    public void onCateSelected(CateEntity cateEntity, int position) {
        // Tapping the category that is already loaded does nothing; refresh is the way to reload
        // it.
        if (cateId != cateEntity.id) {
            resetList();
            loadGoods(cateEntity.id);

            // Clears every check, then checks the tapped entry, so exactly one category stays
            // checked.
            for (CateEntity entity : cateList) {
                entity.isChecked = false;
            }
            cateEntity.isChecked = true;

            view.notifyCateListChanged();
            view.scrollToPosition(position);
        }
    }

    @Override
    public void onGoodsEdit(GoodsManageEntity entity, int position) {
        // Both edit actions open AddGoodsActivity with the same goods extras and differ only in
        // the "key:add:mode" value, 2 here and 1 in onGoodsEditOnSale.
        Intent intent = buildGoodsIntent(entity);

        intent.setClass(context, AddGoodsActivity.class)
                .putExtra("key:add:mode", 2);

        activity.startActivity(intent);
    }

    @Override
    public void onGoodsEditOnSale(GoodsManageEntity entity, int position) {
        //加载携带商品信息
        Intent intent = buildGoodsIntent(entity);

        intent.setClass(context, AddGoodsActivity.class)
                .putExtra("key:add:mode", 1);

        activity.startActivity(intent);
    }

    @Override
    public void onGoodsPutAway(GoodsManageEntity entity, int position) {
        // A second tap while a state change is posting only shows a toast; onFinish re-enables
        // posting.
        if(isPosting){
            ToastUtil.showToast(context,"正在提交,请稍后...");
            return;
        }
        isPosting = true;

        PostGoodsInfo postGoodsInfo = new PostGoodsInfo();
        postGoodsInfo.id = entity.id;
        // Put-away posts state 6; its undo in showPutOnSnackbar posts 7.
        postGoodsInfo.state = 6;

        ApiClient.createSellerApi(ProductApi.class)
                .updateProduct(ApiClient.toJsonBody(postGoodsInfo))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(activity,disposables,"上架中...") {
                    @Override
                    public void onNextCorrect(Boolean aBoolean) {
                        if(aBoolean){
                            // Removal goes through equals; the contains check skips the notify
                            // when the item is no longer in the list.
                            if(goodsList.contains(entity)){
                                //将该商品移除列表
                                goodsList.remove(entity);
                                adapter.notifyDataSetChanged();
                            }
                            // The item's list position is captured here so the undo can put it
                            // back there.
                            showPutOnSnackbar(entity,position);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isPosting = false;
                    }
                });
    }

    @Override
    public void onGoodsSoldOut(GoodsManageEntity entity, int position) {
        if(isPosting){
            ToastUtil.showToast(context,"正在提交,请稍后...");
            return;
        }
        isPosting = true;

        PostGoodsInfo postGoodsInfo = new PostGoodsInfo();
        postGoodsInfo.id = entity.id;
        // Sold-out posts state 7; its undo in showPutOffSnackbar posts 6.
        postGoodsInfo.state = 7;

        ApiClient.createSellerApi(ProductApi.class)
                .updateProduct(ApiClient.toJsonBody(postGoodsInfo))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(activity,disposables,"下架中...") {
                    @Override
                    public void onNextCorrect(Boolean aBoolean) {
                        if(aBoolean){
                            if(goodsList.contains(entity)){
                                //在在售商品中删除该商品
                                goodsList.remove(entity);
                                adapter.notifyDataSetChanged();
                            }

                            showPutOffSnackbar(entity,position);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isPosting = false;
                    }
                });
    }

    @Override
    public void onGoodsDelete(GoodsManageEntity entity, int position) {
        //do nothing
    }

    @Override
    public void onGoodsPreview(GoodsManageEntity entity, int position) {

    }

    //显示上架成功Snackbar
    private void showPutOnSnackbar(GoodsManageEntity goodsManageEntity, int position) {
        final Snackbar snackbar = Snackbar.make(anchorView,"上架成功", Snackbar.LENGTH_LONG);
        // The undo request is not checked against isPosting and does not set it.
        snackbar.setAction("撤回", view -> {
            PostGoodsInfo postGoodsInfo = new PostGoodsInfo();
            postGoodsInfo.id = goodsManageEntity.id;
            postGoodsInfo.state = 7;

            ApiClient.createSellerApi(ProductApi.class)
                    .updateProduct(ApiClient.toJsonBody(postGoodsInfo))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Boolean>(activity,disposables,"下架中...") {
                        @Override
                        public void onNextCorrect(Boolean aBoolean) {
                            if(aBoolean){
                                Snackbar.make(anchorView,"撤回成功", Snackbar.LENGTH_SHORT).show();
                                // The item is restored at the index it had when the action was
                                // taken (or last, if the list is now shorter), and only if a
                                // reload has not already brought it back.
                                if(!goodsList.contains(goodsManageEntity)){
                                    // Example: an item taken from position 5 while the list now
                                    // has 3 items goes back at index 3, the end.
                                    goodsList.add(Math.min(position, goodsList.size()), goodsManageEntity);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        });
        snackbar.show();
    }

    //显示下架成功Snackbar
    private void showPutOffSnackbar(GoodsManageEntity goodsManageEntity, int position) {
        final Snackbar snackbar = Snackbar.make(anchorView, "下架成功", Snackbar.LENGTH_LONG);

        // Built once, before the action is set, so every tap of the undo sends this same object.
        PostGoodsInfo postGoodsInfo = new PostGoodsInfo();
        postGoodsInfo.id = goodsManageEntity.id;
        postGoodsInfo.state = 6;

        snackbar.setAction("撤回", view -> {
            ApiClient.createSellerApi(ProductApi.class)
                    .updateProduct(ApiClient.toJsonBody(postGoodsInfo))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Boolean>(activity,disposables,"上架中...") {
                        @Override
                        public void onNextCorrect(Boolean aBoolean) {
                            if(aBoolean){
                                Snackbar.make(anchorView, "撤回成功", Snackbar.LENGTH_SHORT).show();
                                if(!goodsList.contains(goodsManageEntity)){
                                    goodsList.add(Math.min(position, goodsList.size()), goodsManageEntity);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        });
        snackbar.show();
    }

    /**
     * Only takes effect if called before subscribe, since the category list is shaped by it when
     * it arrives.
     */
    public void setRecentMode(){
        recentMode = true;
    }

    /**
     * Reloads the current category from page 1, replacing the shown items when the reply comes in.
     */
    public void refresh(){
        resetList();
        loadGoods(cateId);
    }

    public void loadMore() {
        // The page number is advanced before the request; a failed page takes it back, and
        // resetList puts it back to 1.
        page++;
        loadGoods(cateId);
    }

    /**
     * The cast to RefreshWrapperAdapter fails with ClassCastException for any other adapter type;
     * its type argument is not checked.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = (RefreshWrapperAdapter<GoodsAdapter>) adapter;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Copies the entity's fields into extras under these keys for AddGoodsActivity to read.
     */
    private Intent buildGoodsIntent(GoodsManageEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("price", entity.price);
        intent.putExtra("name", entity.name);
        intent.putExtra("brandName", entity.brandName);
        intent.putExtra("id", entity.id);
        intent.putExtra("marketPrice", entity.marketPrice);
        intent.putExtra("productCode", entity.productCode);
        intent.putExtra("normName", entity.normName);
        intent.putExtra("masterImg", entity.masterImg);
        intent.putExtra("stock", entity.stock);
        intent.putExtra("errMsg", entity.errMsg);
        intent.putExtra("isTop", entity.isTop);
        return intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(PostGoodsInfo postGoodsInfo) {
        Logger.log("收到修改通知" + postGoodsInfo.toString());
        int changeGoodsPosition = 0;
        if (postGoodsInfo.id != 0) {
            if (goodsList != null) {
                for (int i = 0; i < goodsList.size(); i++) {
                    GoodsManageEntity goodsManageEntity = goodsList.get(i);
                    if (postGoodsInfo.id == goodsManageEntity.id) {
                        goodsManageEntity.price = postGoodsInfo.price;
                        goodsManageEntity.name = postGoodsInfo.name;
                        goodsManageEntity.normName = postGoodsInfo.normName;
                        // A null image keeps the old one, while price, name, normName and isTop
                        // are copied even when the event carries empty values.
                        if (postGoodsInfo.masterImg != null) goodsManageEntity.masterImg = postGoodsInfo.masterImg;
                        goodsManageEntity.isTop = postGoodsInfo.isTop;

                        changeGoodsPosition = i;
                        break;
                    }
                }

            }
            if (adapter != null) adapter.notifyItemChanged(changeGoodsPosition);
        }
    }
}
