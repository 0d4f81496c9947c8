/*
 * Shows the cooperating suppliers in a list and reports user actions to the host Activity.
 * onCreateView binds the views, then builds the adapter over suppliers and sends one request. The
 * reply is appended and the adapter refreshed, or the empty view is shown. A tap on a row goes
 * through onItemClicked to onSupplierSelected, and a tap on the root layout calls onRefresh. The
 * host must implement SupplierFragmentListener, and the request is dropped when the view is
 * destroyed.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import android.content.Context;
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
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.api.wechat.CooperationApi;
import com.selrivio.seller.base.BaseObserver;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.entity.CooperationEntity;
import com.selrivio.seller.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class SupplierFragment extends Fragment implements OnItemClickedListener {

    /**
     * Host Activity, set in onAttach and cleared in onDetach.
     */
    private SupplierFragmentListener listener;
    private RecyclerView recycler;
    private LinearLayout root;

    private SupplierAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Handed directly to the adapter; replies are appended in place and notifyDataSetChanged shows
     * them.
     */
    private List<CooperationEntity> suppliers = new ArrayList<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onItemClicked(Object object) {
        // The listener type is raw, so the item is cast back; SupplierAdapter binds only
        // CooperationEntity items.
        CooperationEntity supplier = (CooperationEntity) object;
        selectSupplier(supplier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_statistic_supplier, container, false);
        // Views must be bound first, because loadSuppliers uses recycler, and the reply uses
        // emptyView and progressBar.
        bindViews(view);
        loadSuppliers();
        return view;
    }

    private void loadSuppliers() {
        // The adapter is attached before the request, so the list shows empty until the reply
        // arrives.
        adapter = new SupplierAdapter(getContext(), suppliers, this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // One request with the fixed arguments 50, 1, 1; no later page is fetched.
        ApiClient.createSellerApi(CooperationApi.class).getCooperations(50, 1, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(getContext(), disposables) {
                    @Override
                    public void onNextCorrect(Object objects) {
                        handleSuppliers((List<CooperationEntity>) objects);
                    }

                    public void handleSuppliers(List<CooperationEntity> data) {
                        // On an empty reply only the empty view is shown, and suppliers stays
                        // unchanged.
                        if (DensityUtil.isEmpty(data)) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            suppliers.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the spinner when the request ends.
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes an unfinished request so its callbacks do not reach the destroyed views.
        disposables.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement SupplierFragmentListener fails here when the fragment
        // is attached.
        if (context instanceof SupplierFragmentListener) {
            listener = (SupplierFragmentListener) context;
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
        recycler = view.findViewById(R.id.rv_s_supplier);
        root = view.findViewById(R.id.ll_s_supplier_root);
        // listener is used without a null check, so a tap depends on the fragment still being
        // attached.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRefresh();
            }
        });

        progressBar = view.findViewById(R.id.pb_s_supplier);
        emptyView = view.findViewById(R.id.tv_ss_no_data);
    }

    /**
     * 选择供应商
     */
    public void selectSupplier(CooperationEntity supplier) {
        // Forwards the chosen supplier to the host; the fragment must be attached, since listener
        // is null after onDetach.
        listener.onSupplierSelected(supplier);
    }


    /**
     * Implemented by the host Activity: onRefresh is called for taps on the root layout and
     * onSupplierSelected for taps on a row.
     */
    public interface SupplierFragmentListener {
        void onRefresh();

        void onSupplierSelected(CooperationEntity supplier);
    }


}
