/*
 * Shows a paged cooperation list inside a refresh wrapper whose load-more requests go to the
 * presenter's next page, plus a bottom bar whose two buttons accept or reject the checked entry.
 * onCreateView builds a presenter, which hands itself back through setPresenter, then subscribes
 * it; the presenter answers with showList once and later drives the other view methods as pages
 * and actions finish. The key:is:apply argument switches the presenter to the application list
 * without event bus use.
 */
package com.selrivio.seller.func.cooperation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.base.RefreshWrapperAdapter;
import com.selrivio.seller.entity.CooperationEntity;

import java.util.List;

public class CooperationApplyFragment extends Fragment implements View.OnClickListener,
        RefreshWrapperAdapter.LoadMoreListener, CooperationContract.CooperationView, ApplyItemListener {

    private RecyclerView recyclerView;
    /**
     * Set only through setPresenter during the presenter's constructor; the cast means any other
     * presenter type throws ClassCastException there.
     */
    private CooperationPresenterImpl presenter;
    /**
     * Null until showList runs, which is why refreshAdapter and onItemCheckChanged check it first.
     */
    private RefreshWrapperAdapter<CooperationApplyAdapter> adapter;
    private LinearLayout listContainer;
    private LinearLayout bottomBar;
    private TextView positiveButton;
    private TextView negativeButton;
    private ProgressBar progressBar;

    @Override
    public void setPresenter(CooperationContract.CooperationPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply, container, false);

        initViews(view);

        // Result not kept here: the presenter's constructor calls setPresenter, which fills the
        // presenter field used just below.
        new CooperationPresenterImpl(this, getActivity());
        Bundle bundle = getArguments();
        boolean isApply = false;
        if (bundle != null) {
            isApply = bundle.getBoolean("key:is:apply", false);
        }
        // disableEventBus must come before subscribe, which reads the flag both to register and to
        // pick which page kind to load.
        if (isApply) {
            presenter.disableEventBus();
        }
        presenter.subscribe();
        return view;
    }

    public void bindPresenter(CooperationContract.CooperationPresenter presenter) {
        this.presenter = (CooperationPresenterImpl) presenter;
    }

    @Override
    public void showList(List<CooperationEntity> entities) {
        CooperationApplyAdapter applyAdapter = new CooperationApplyAdapter(getContext(),
                entities, this);

        // Wraps the row adapter to add load-more handling; refreshList, showNoMore and
        // refreshAdapter all act on this wrapper.
        adapter = new RefreshWrapperAdapter<>(applyAdapter,
                recyclerView,
                this, getContext());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, /*是否逆序*/false));

    }

    @Override
    public void refreshList() {
        // The presenter appends each new page to the list it passed to showList before calling
        // this.
        adapter.updateData();
    }

    @Override
    public void showNoMore() {
        adapter.setNoMoreData(true);
    }

    @Override
    public void showBottomBar(boolean isShow) {
        if (isShow) {
            bottomBar.setVisibility(View.VISIBLE);
            // Click listeners are attached only when the bar is shown, which happens once the
            // presenter's list holds at least one entry.
            negativeButton.setOnClickListener(this);
            positiveButton.setOnClickListener(this);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyState() {
        // Shows the container rather than hiding it; the bottom bar goes away because the
        // presenter calls this only when its list is empty.
        listContainer.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_cooperation_apply);
        positiveButton = view.findViewById(R.id.tv_apply_positive);
        negativeButton = view.findViewById(R.id.tv_apply_negative);
        listContainer = view.findViewById(R.id.ll_apply_container);
        bottomBar = view.findViewById(R.id.ll_cooperation_bottom);
        progressBar = view.findViewById(R.id.pb_cooperation);
    }

    @Override
    public void requestLoadMore() {
        presenter.loadNextPage();
    }

    @Override
    public void onClick(View v) {
        // Either button hands off to the presenter, which finds the checked entry and asks for
        // confirmation.
        switch (v.getId()) {
            case R.id.tv_apply_positive:
                presenter.agree();
                break;
            case R.id.tv_apply_negative:
                presenter.reject();
                break;
        }
    }

    @Override
    public void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }

    /**
     * RecyclerView throws if notified during layout, so the refresh is posted until after the
     * current pass.
     */
    @Override
    public void onItemCheckChanged() {
        if (adapter != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
