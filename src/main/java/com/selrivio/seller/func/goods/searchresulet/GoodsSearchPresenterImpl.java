/*
 * Runs the goods search results screen. A search saves the keyword to history, resets paging and
 * requests page one, and each reply is merged into goodsList, the one list shown through the
 * adapter. Load-more requests the next page with the same keyword, and a short page sets the
 * adapter's no-more-data flag. Row actions either open AddGoodsActivity with the item's fields and
 * a mode number, or post a new state to the server and update the entity in place. subscribe and
 * unsubscribe pair EventBus registration, through which onDataChanged merges edits made elsewhere;
 * setAdapter must be called before any search reply arrives, because the reply handlers use
 * adapter without a null check.
 */
package com.selrivio.seller.func.goods.searchresulet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.entity.post.PostGoodsInfo;
import com.selrivio.seller.entity.realm.GMSearchHistory;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;
import com.selrivio.seller.func.goods.manage2.GoodsActionListener;
import com.selrivio.seller.func.goods.search.SearchHistoryRepository;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.ProductApi;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class GoodsSearchPresenterImpl implements GoodsActionListener, GoodsSearchContract.GoodsSearchPresenter {

    /**
     * Application context, used for toasts, for the BaseObserver and as the intent target's
     * context; activity is kept separately because startActivity is called on it.
     */
    private final Context context;
    private final Activity activity;
    private final GoodsSearchContract.GoodsSearchView view;
    private final CompositeDisposable disposables;
    private final List<GoodsManageEntity> goodsList;

    /**
     * Page size; requestSearch also checks it for "no more data".
     */
    private final int pageSize = 20;
    /**
     * 1-based page index sent with each request; reloadFromFirstPage sets it to 1 and loadNextPage
     * raises it before asking.
     */
    private int page = 1;
    /**
     * Keyword of the last accepted search, reused by loadNextPage.
     */
    private String keyword;
    private View contentView;
    /**
     * True from reloadFromFirstPage until the first successful reply, which then clears goodsList
     * and redraws everything instead of appending.
     */
    private boolean refreshing = false;
    private RefreshWrapperAdapter<GoodsManageAdapter> adapter;
    // The search page request in flight; a new search drops it so its reply cannot land in the new list.
    private io.reactivex.disposables.Disposable searchRequest;

    /**
     * Registers itself with the view and starts with an empty goodsList, which subscribe hands to
     * the view.
     */
    public GoodsSearchPresenterImpl(GoodsSearchContract.GoodsSearchView view, Activity activity) {
        this.activity = activity;
        this.view = view;
        this.context = activity.getApplicationContext();
        this.disposables = new CompositeDisposable();
        this.view.setPresenter(this);
        goodsList = new ArrayList<>();
        contentView = activity.findViewById(android.R.id.content);
    }


    @Override
    public void subscribe() {
        // Registration lets onDataChanged receive PostGoodsInfo posts; EventBus needs the matching
        // unregister, which unsubscribe performs.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The same list instance is passed, so later adds and clears in handleGoods show up once
        // the adapter is told to update.
        view.showGoods(goodsList,this);
    }

    @Override
    public void unsubscribe() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Disposes the composite that every BaseObserver in this class is given.
        disposables.dispose();
    }

    /**
     * Cancels any page still loading first, so a late reply for the old keyword cannot be merged
     * into the new list, then rewinds paging and the adapter's load-more state.
     */
    private void reloadFromFirstPage() {
        if (searchRequest != null) searchRequest.dispose();
        page = 1;
        if (adapter != null) {
            adapter.resetLoadState();
        }
        refreshing = true;
        view.showLoading();
    }

    @Override
    public void onCateSelected(CateEntity entity, int position) {
        // Do nothing.
    }

    @Override
    public void onGoodsEditOnSale(GoodsManageEntity entity, int position) {
        // AddGoodsActivity reads key:add:mode to tell the entry points apart: on-sale edit passes
        // 1, wait-sale edit 2, the check row's button 3 and the reject row's button 4.
        Intent intent = buildEditIntent(entity);
        intent.setClass(context, AddGoodsActivity.class)
                .putExtra("key:add:mode", 1);
        activity.startActivity(intent);
    }

    @Override
    public void onGoodsEdit(GoodsManageEntity entity, int position) {
        Intent intent = buildEditIntent(entity);
        intent.setClass(context, AddGoodsActivity.class)
                .putExtra("key:add:mode", 2);
        activity.startActivity(intent);
    }

    @Override
    public void onGoodsDelete(GoodsManageEntity entity, int position) {
        Intent intent = buildEditIntent(entity);
        intent.setClass(context, AddGoodsActivity.class)
                .putExtra("key:add:mode", 3);
        activity.startActivity(intent);
    }

    @Override
    public void onGoodsPreview(GoodsManageEntity entity, int position) {
        Intent intent = buildEditIntent(entity);
        intent.setClass(context, AddGoodsActivity.class)
                .putExtra("key:add:mode", 4);
        activity.startActivity(intent);
    }

    @Override
    public void onGoodsPutAway(GoodsManageEntity entity, int position) {
        // Only the id and the new state are posted; state 6 is the value that GoodsManageAdapter
        // shows with the on-sale layout.
        PostGoodsInfo postGoodsInfo = new PostGoodsInfo();
        postGoodsInfo.id = entity.id;
        postGoodsInfo.state = 6;

        ApiClient.createSellerApi(ProductApi.class)
                .updateProduct(ApiClient.toJsonBody(postGoodsInfo))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(context, disposables){

                    @Override
                    public void onNextCorrect(Boolean o) {
                        handleResult(o);
                    }

                    public void handleResult(Boolean success) {
                        if (success) {
                            // The entity is updated only if it is still in goodsList, because a
                            // new search may have cleared the list while the request ran;
                            // notifyItemChanged then rebinds the row, and getItemViewType moves it
                            // to the on-sale layout.
                            if (goodsList.contains(entity)) {
                                entity.state = 6;
                                adapter.notifyItemChanged(position);
                            }
                            ToastUtil.showToast(GoodsSearchPresenterImpl.this.context, "上架成功");
                        }
                    }
                });
    }

    @Override
    public void onGoodsSoldOut(GoodsManageEntity entity, int position) {
        PostGoodsInfo postGoodsInfo = new PostGoodsInfo();
        postGoodsInfo.id = entity.id;
        // State 7 is one of the two states GoodsManageAdapter shows with the wait-sale layout, so
        // after a success the row gets the edit and put-away buttons.
        postGoodsInfo.state = 7;

        ApiClient.createSellerApi(ProductApi.class)
                .updateProduct(ApiClient.toJsonBody(postGoodsInfo))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>(context, disposables){

                    @Override
                    public void onNextCorrect(Boolean o) {
                        handleResult(o);
                    }

                    public void handleResult(Boolean success) {
                        if (success) {
                            if (goodsList.contains(entity)) {
                                entity.state = 7;//修改实体的状态
                                adapter.notifyItemChanged(position);
                            }
                            ToastUtil.showToast(GoodsSearchPresenterImpl.this.context, "下架成功");
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Clears the loading indicator whenever BaseObserver reports the request
                        // finished, then lets BaseObserver run its own finish step.
                        view.setLoading(false);
                        super.onFinish();
                    }
                });
    }

    /**
     * Entry point for a keyword typed on this screen, so that keyword is always written to
     * history.
     */
    public void search(String queryString) {
        search(queryString, true);
    }

    /**
     * saveHistory is false for the keyword the screen opens with: the search screen has saved it
     * already, and a reopened history entry is not saved again.
     */
    public void search(String queryString, boolean saveHistory) {
        // An empty or null keyword only shows a toast, and paging, the keyword and the list stay
        // as they were.
        if (TextUtils.isEmpty(queryString)) {
            ToastUtil.showToast(context, "请输入搜索内容");
        } else {
            if (saveHistory) {
                GMSearchHistory history = new GMSearchHistory();
                history.time = System.currentTimeMillis();//时间
                history.keyWord = queryString;
                SearchHistoryRepository.save(history);
            }
            // Must run before requestSearch so the request goes out with page 1 and refreshing
            // set; keyword is stored here for loadNextPage.
            reloadFromFirstPage();
            this.keyword = queryString;
            requestSearch(queryString);//开始搜索
        }
    }

    private void requestSearch(String queryString) {
        // Sends pageSize and the current page with the keyword; the other filters are passed as
        // null.
        ApiClient.createSellerApi(ProductApi.class)
                .getProducts(pageSize, page, null, queryString, null, null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> searchRequest = d)
                .subscribe(new BaseObserver<List<GoodsManageEntity>>(context, disposables) {
                    @Override
                    public void onNextCorrect(List<GoodsManageEntity> o) {
                        handleGoods(o);
                    }

                    public void handleGoods(List<GoodsManageEntity> dataSearch) {
                        Logger.log("dataSearch: " + " " + dataSearch.toString());

                        // On a fresh search the old results are dropped before the new page is
                        // added.
                        if (refreshing) {
                            goodsList.clear();
                        }
                        goodsList.addAll(dataSearch);
                        view.showEmpty(goodsList.size() == 0);
                        // A short page ends load-more. With pageSize 20, a reply of 13 items sets
                        // no-more-data, while exactly 20 leaves it open, and the next request may
                        // then come back empty.
                        adapter.setNoMoreData(dataSearch.size() < pageSize);
                        // A first page redraws the whole list with updateAllData, while a later
                        // page goes through updateData after being appended.
                        if (refreshing) {
                            refreshing = false;
                            adapter.updateAllData();
                        } else {
                            adapter.updateData();
                        }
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
                        // Hides the loading indicator once the search request ends.
                        view.setLoading(false);
                    }
                });
    }

    /**
     * Adapter wrapper used by the reply handlers, by reloadFromFirstPage and by onDataChanged.
     */
    public void setAdapter(RefreshWrapperAdapter<GoodsManageAdapter> adapter) {
        this.adapter = adapter;
    }

    /**
     * page goes up before the request (and back down if it fails), and refreshing stays false, so
     * the results are appended.
     */
    public void loadNextPage() {
        page++;
        requestSearch(keyword);
    }

    /**
     * Copies the entity's fields into extras for AddGoodsActivity; callers add the target class
     * and the mode.
     */
    private Intent buildEditIntent(GoodsManageEntity entity) {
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

    /**
     * Runs on the main thread because it changes goodsList and notifies the adapter, both of which
     * belong to the UI.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(PostGoodsInfo postGoodsInfo) {
        Logger.log("收到修改通知" + postGoodsInfo.toString());
        // An id of 0 is ignored; otherwise the first entity in goodsList with the same id is
        // updated in place and the loop stops.
        if (postGoodsInfo.id != 0) {
            int position = 0;
            if (goodsList != null) {
                for (int i = 0; i < goodsList.size(); i++) {
                    GoodsManageEntity entity = goodsList.get(i);
                    if (postGoodsInfo.id.intValue() == entity.id) {
                        // The post keeps the entity's state and masterImg when it leaves them
                        // null, and keeps normName when that is null or empty; price and name are
                        // always overwritten.
                        if (postGoodsInfo.state != null) {
                            entity.state = postGoodsInfo.state;
                        }
                        entity.price = postGoodsInfo.price;
                        entity.name = postGoodsInfo.name;
                        if (!TextUtils.isEmpty(postGoodsInfo.normName)){
                            entity.normName = postGoodsInfo.normName;
                        }
                        if (postGoodsInfo.masterImg != null) {
                            entity.masterImg = postGoodsInfo.masterImg;
                        }
                        position = i;
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        }
    }
}
