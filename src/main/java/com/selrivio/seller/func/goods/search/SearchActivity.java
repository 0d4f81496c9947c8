/*
 * Starts a goods search and keeps a history of past searches. The history list is backed by live
 * RealmResults from SearchHistoryRepository, sorted newest first, and resultsListener redraws the
 * adapter after every write. A search started by the button or by the Enter key saves a
 * timestamped record and then opens SearchResultActivity with the keyword. Tapping a history row
 * searches again, and a long press or the clear row asks for confirmation before deleting. The
 * change listener is added in onCreate after setupAdapter and removed in onDestroy.
 */
package com.selrivio.seller.func.goods.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.base.BaseActivity;
import com.selrivio.seller.entity.realm.GMSearchHistory;
import com.selrivio.seller.func.goods.searchresulet.SearchResultActivity;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * 描述：搜索发起页
 */
public class SearchActivity extends BaseActivity implements SearchHistoryAdapter.SearchActionListener {

    private EditText keywordInput;
    private TextView searchButton;
    private Toolbar toolbar;
    private ImageView backButton;
    private RecyclerView historyList;
    /**
     * A live query that is assigned in setupAdapter. Until that method runs it is null, so nothing
     * may use it before then.
     */
    private RealmResults<GMSearchHistory> historyResults;

    private SearchHistoryAdapter historyAdapter;

    /**
     * Realm calls this after each write to the history table. Saves, single deletes and clear-all
     * therefore all refresh the list without the activity querying again.
     */
    private RealmChangeListener<RealmResults<GMSearchHistory>> resultsListener = new RealmChangeListener<RealmResults<GMSearchHistory>>() {

        @Override
        public void onChange(RealmResults<GMSearchHistory> newResults) {
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // Must run after initViews because it needs historyList. It must also run before the next
        // line, which needs the historyResults it assigns.
        setupAdapter();
        historyResults.addChangeListener(resultsListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_back:
                onBackPressed();
                break;
            case R.id.tv_search:
                // Only zero-length text is rejected. A keyword made only of spaces passes the
                // check and is saved.
                if (TextUtils.isEmpty(keywordInput.getText().toString())) {
                    ToastUtil.showToast(getApplicationContext(), "请输入搜索内容");
                    return;
                }
                // Each search stores a new record stamped with the current time. That timestamp
                // puts it first in the descending history list.
                GMSearchHistory history = new GMSearchHistory();
                history.time = System.currentTimeMillis();
                history.keyWord = keywordInput.getText().toString();
                SearchHistoryRepository.save(history);
                // The keyword travels under "key:search:word", which SearchResultActivity reads in
                // onCreate.
                startActivity(new Intent(getApplicationContext(), SearchResultActivity.class)
                        .putExtra("key:search:word", keywordInput.getText().toString()));
                break;
        }
    }

    private void setupAdapter() {
        historyResults = SearchHistoryRepository.queryHistory();
        historyAdapter = new SearchHistoryAdapter(getApplicationContext(), historyResults, this);
        historyList.setAdapter(historyAdapter);
        historyList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void initViews() {
        keywordInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.tv_search);
        toolbar = findViewById(R.id.tl_search);
        backButton = findViewById(R.id.iv_search_back);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        historyList = findViewById(R.id.rv_search_history);
        setSupportActionBar(toolbar);
        keywordInput.setOnKeyListener((v, keyCode, event) -> {
            // Reacts only to the key's release, so one press of Enter starts one search rather
            // than one on the press and one on the release.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (TextUtils.isEmpty(keywordInput.getText().toString())) {
                    ToastUtil.showToast(getApplicationContext(), "请输入搜索内容");
                } else {
                    GMSearchHistory history = new GMSearchHistory();
                    history.time = System.currentTimeMillis();
                    history.keyWord = keywordInput.getText().toString();
                    SearchHistoryRepository.save(history);
                    startActivity(new Intent(getApplicationContext(), SearchResultActivity.class)
                            .putExtra("key:search:word", keywordInput.getText().toString()));
                }
            }
            // Returning false leaves the key event to the EditText's own handling as well.
            return false;
        });
    }

    @Override
    public void onItemClick(GMSearchHistory data) {
        // Reopens a past search without saving a new record, so the entry keeps its place in the
        // history.
        startActivity(new Intent(getApplicationContext(), SearchResultActivity.class)
                .putExtra("key:search:word", data.keyWord));
    }

    @Override
    public void onClearAllClick() {
        AlertDialog dialog = new AlertDialog.Builder(SearchActivity.this)
                .setTitle("提示")
                .setMessage("确定要清除所有搜索记录吗？")
                .setNegativeButton("取消", (dialogInterface, which) -> dialogInterface.dismiss())
                .setPositiveButton("确定", (dialogInterface, which) -> {
                    // After this deletion the adapter reports zero rows, so the clear row
                    // disappears along with the entries.
                    SearchHistoryRepository.clearAll();
                    dialogInterface.dismiss();
                }).create();
        dialog.show();
    }

    @Override
    public void onItemLongClick(GMSearchHistory data, int position) {
        AlertDialog dialog = new AlertDialog.Builder(SearchActivity.this)
                .setTitle("提示")
                .setMessage("确定要清除当前搜索记录吗？")
                .setNegativeButton("取消", (dialogInterface, which) -> dialogInterface.dismiss())
                .setPositiveButton("确定", (dialogInterface, which) -> {
                    // data is the managed object bound to the row. Deleting it shrinks
                    // historyResults, and resultsListener then redraws the list.
                    SearchHistoryRepository.delete(data);
                    dialogInterface.dismiss();
                }).create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops change notifications so that the listener no longer fires for this destroyed
        // activity.
        historyResults.removeChangeListener(resultsListener);
    }
}
