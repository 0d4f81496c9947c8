/*
 * Shows a fetched category list and lets the user narrow it by typing. When the view is built it
 * requests the categories once and keeps them in cates for the main list. On each text change it
 * rebuilds searchResults by substring match for the result list. Picking a category clears its
 * checked flag and hands it to the host Activity, which must implement OnCateSelectedListener or
 * attaching throws. The request is tracked in a CompositeDisposable that is cleared when the view
 * is destroyed.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selrivio.seller.R;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.ProductApi;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.func.goods.manage2.CateAdapter;
import com.selrivio.seller.func.goods.manage2.GoodsActionListener;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CateSearchFragment extends Fragment implements GoodsActionListener {


    /**
     * Host Activity, set in onAttach and cleared in onDetach; each selection is forwarded through
     * it.
     */
    private OnCateSelectedListener listener;
    private EditText searchEdit;
    private RecyclerView mainRecycler, resultRecycler;

    private ProgressBar progressBar;

    /**
     * Filled by addCates when the reply arrives; the search loop scans it, and while it is empty
     * text changes do nothing.
     */
    private List<CateEntity> cates = new ArrayList<>(); // 主数据
    /**
     * resultAdapter is built over this same list, so the watcher clears and refills it in place
     * and then calls notifyDataSetChanged.
     */
    private List<CateEntity> searchResults = new ArrayList<>(); // 搜索数据
    private CateAdapter resultAdapter;

    /**
     * Holds the category request; clear() in onDestroyView disposes a pending request and leaves
     * the container usable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_cata, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops an unfinished category request so its callbacks do not reach the views of a
        // destroyed layout.
        disposables.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement OnCateSelectedListener fails here at attach time, not
        // later when a category is picked.
        if (context instanceof OnCateSelectedListener) {
            listener = (OnCateSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void bindViews(View view) {
        searchEdit = view.findViewById(R.id.et_ssf_search);
        mainRecycler = view.findViewById(R.id.rv_ssf_main);
        resultRecycler = view.findViewById(R.id.rv_ssf_result);

        // Starts the request and builds resultAdapter in the same call, so resultAdapter exists
        // before the TextWatcher below can fire.
        loadCates();

        // 根据输入内容过滤分类
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.log("触发监听： ");
                // Text typed before the categories arrive is not filtered; the results stay empty
                // until the next edit after loading.
                if (cates.size() == 0) return;
                if (TextUtils.isEmpty(charSequence)) {
                    searchResults.clear();
                    resultAdapter.notifyDataSetChanged();
                } else {
                    searchResults.clear();
                    // 找出所有符合的cate
                    for (CateEntity cate : cates) {
                        // Case-sensitive substring match through String.contains, so input "fruit"
                        // matches "fresh fruit" but not "Fruit".
                        if (cate.name.contains(charSequence.toString())) {
                            searchResults.add(cate);
                        }
                    }
                    // The toast appears on every keystroke that leaves no match.
                    if (searchResults.size() == 0) {
                        ToastUtil.showToast(getContext(), "没有搜索到相关分类");
                    }
                    resultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Looked up after loadCates has started; the reply, onFinish included, is delivered
        // through the main-thread scheduler after bindViews returns, so progressBar is set by
        // then.
        progressBar = view.findViewById(R.id.pb_s_cate);

    }

    private void loadCates() {
        ProductApi api = ApiClient.createSellerApi(ProductApi.class);
        api.getCates(2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(getContext(), disposables) {
                    @Override
                    public void onNextCorrect(Object objects) {
                        // Unchecked cast: the reply body is taken to be a list of CateEntity.
                        handleCates((List<CateEntity>) objects);
                    }

                    public void handleCates(List<CateEntity> cates) {
                        addCates(cates);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressBar.setVisibility(View.GONE);
                    }
                });

        // Built over searchResults, with this fragment passed as its GoodsActionListener.
        resultAdapter = new CateAdapter(getContext(), searchResults, this);
        resultRecycler.setAdapter(resultAdapter);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    /**
     * 添加分类数据并显示
     *
     * @param data
     */
    private void addCates(List<CateEntity> data) {
        // Appends rather than replaces and sets a new adapter on each call, so the main list shows
        // everything gathered so far.
        cates.addAll(data);
        mainRecycler.setAdapter(new CateAdapter(getContext(), cates, this));
        mainRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public void onCateSelected(CateEntity cate, int position) {
        cate.isChecked = false; // 让它恢复未选择状态，发送给统计页
        listener.onCateSelected(cate);
    }

    /**
     * The goods callbacks required by GoodsActionListener have empty bodies; only category
     * selection does anything in this fragment.
     */
    @Override
    public void onGoodsEdit(GoodsManageEntity manageEntity, int position) {

    }

    @Override
    public void onGoodsEditOnSale(GoodsManageEntity manageEntity, int position) {

    }

    @Override
    public void onGoodsPutAway(GoodsManageEntity manageEntity, int position) {

    }

    @Override
    public void onGoodsSoldOut(GoodsManageEntity manageEntity, int position) {

    }

    @Override
    public void onGoodsDelete(GoodsManageEntity manageEntity, int position) {

    }

    @Override
    public void onGoodsPreview(GoodsManageEntity manageEntity, int position) {

    }


    /**
     * Implemented by the host Activity to receive the chosen category.
     */
    public interface OnCateSelectedListener {
        void onCateSelected(CateEntity cate);
    }
}
