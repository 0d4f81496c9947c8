/*
 * Shows goods matching a keyword and loads more pages on demand. The presenter, created in
 * onCreate, is stored through setPresenter and bindPresenter. The screen then searches for the
 * keyword from the intent, and the presenter reports back through showGoods, showEmpty, setLoading
 * and showLoading. showGoods wraps the results in a RefreshWrapperAdapter whose load-more callback
 * reaches requestLoadMore, which asks the presenter for the next page. subscribe and unsubscribe
 * bracket the presenter's work between onCreate and onDestroy.
 */
package com.selrivio.seller.func.goods.searchresulet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.func.goods.manage2.GoodsActionListener;

import java.util.List;

/**
 * 描述：搜索结果页面
 */
public class SearchResultActivity extends BaseActivity implements RefreshWrapperAdapter.LoadMoreListener, GoodsSearchContract.GoodsSearchView {

    private EditText keywordInput;
    private TextView searchButton;
    private Toolbar toolbar;
    private ImageView backButton;
    private RecyclerView resultList;
    private RefreshWrapperAdapter<GoodsManageAdapter> resultAdapter;
    /**
     * Assigned only in bindPresenter, and null before that.
     */
    private GoodsSearchPresenterImpl presenter;
    private ProgressBar progressBar;
    private LinearLayout emptyView;

    @Override
    public void setPresenter(GoodsSearchContract.GoodsSearchPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initViews();
        // the presenter hands itself back through setPresenter
        new GoodsSearchPresenterImpl(this,this);
        // Depends on presenter having been set by the time the constructor above returns. If it
        // has not, this call hits a null field.
        presenter.subscribe();
        String word = getIntent().getStringExtra("key:search:word");
        Logger.log("keyword---------： " + word);
        // The first search passes false as its second argument. Later searches, from the button or
        // the Enter key, use the one-argument call.
        presenter.search(word, false);
        keywordInput.setText(word);
        // Places the cursor after the keyword. The shown callers in SearchActivity always put this
        // extra, and without it word would be null.
        keywordInput.setSelection(word.length());
    }

    private void initViews() {
        keywordInput = findViewById(R.id.et_search_result);
        searchButton = findViewById(R.id.tv_search_result);
        searchButton.setOnClickListener(this);
        toolbar = findViewById(R.id.tl_search_result);
        resultList = findViewById(R.id.rv_search_result);
        progressBar = findViewById(R.id.pb_search_result);
        emptyView = findViewById(R.id.ll_empty);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.iv_search_result_back);
        backButton.setOnClickListener(this);
        // The toolbar's navigation button and the back image both end in onBackPressed.
        toolbar.setNavigationOnClickListener((v) -> {
            onBackPressed();
        });

        keywordInput.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Enter searches with whatever text is present, without the empty-keyword check
                // that the search button applies.
                presenter.search(keywordInput.getText().toString());
            }
            return false;
        });
    }

    public void bindPresenter(GoodsSearchContract.GoodsSearchPresenter presenter) {
        this.presenter = (GoodsSearchPresenterImpl) presenter;
    }

    @Override
    public void showGoods(List<GoodsManageEntity> data, GoodsActionListener listener) {
        // Each call builds a new adapter and wrapper that replace the list's previous adapter. The
        // wrapper is then handed to the presenter through setAdapter.
        GoodsManageAdapter adapter = new GoodsManageAdapter(getApplicationContext(), data, listener);
        resultAdapter = new RefreshWrapperAdapter<>(adapter, resultList, this, getApplicationContext());
        resultList.setAdapter(resultAdapter);
        resultList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        presenter.setAdapter(resultAdapter);
    }

    @Override
    public void showEmpty(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // Only scrolls back to the top. The spinner's visibility is controlled separately by
        // setLoading.
        resultList.scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_result_back:
                onBackPressed();
                break;
            case R.id.tv_search_result:
                if (TextUtils.isEmpty(keywordInput.getText().toString())) {
                    ToastUtil.showToast(getApplicationContext(), "请输入搜索内容");
                    return;
                }
                presenter.search(keywordInput.getText().toString());
                break;
        }
    }

    @Override
    public void requestLoadMore() {
        // Called through LoadMoreListener by the RefreshWrapperAdapter built in showGoods. Paging
        // itself is left to the presenter.
        presenter.loadNextPage();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the presenter and the views are still in place.
        presenter.unsubscribe();
        super.onDestroy();
    }
}
