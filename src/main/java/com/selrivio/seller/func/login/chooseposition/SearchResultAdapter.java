/*
 * Binds keyword-search results into rows with the name, a shortened address and the distance from
 * the last location fix. Tapping a row passes its PoiInfo to the presenter's listener.
 */
package com.selrivio.seller.func.login.chooseposition;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selrivio.seller.R;
import com.selrivio.seller.base.AppConfig;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.base.OnItemClickedListener;

import java.text.DecimalFormat;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter<PoiInfo, OnItemClickedListener<PoiInfo>> {
    public SearchResultAdapter(Context context, List<PoiInfo> dataList, OnItemClickedListener<PoiInfo> listener) {
        super(context, dataList, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_position_search, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PoiInfo poiInfo = mDataList.get(position);
        SearchResultViewHolder resultViewHolder = (SearchResultViewHolder) holder;

        // Shortens the address in place, the same way PoiAdapter does, so 杭州市西湖区文三路 becomes 文三路
        // and the clicked PoiInfo carries the short form.
        if (poiInfo.address.contains("识别")) {
            poiInfo.address = poiInfo.address.replace("识别", "");
        }
        if (poiInfo.address.contains("市")) {
            if (poiInfo.address.contains("区") || poiInfo.address.contains("县")) {
                int index = poiInfo.address.indexOf("区");
                if (index == -1) {
                    index = poiInfo.address.indexOf("县");
                }

                if (index != -1 && index + 1 < poiInfo.address.length()) {
                    poiInfo.address = poiInfo.address.substring(index + 1);
                }
            }
        }


        // Distance is measured in meters from the fix stored in AppConfig, not from the search
        // center. So after a district jump, nearby results can still show large distances.
        LatLng myLatLng = new LatLng(AppConfig.mLatitude, AppConfig.mLongitude);
        double distance = DistanceUtil.getDistance(myLatLng, poiInfo.location);
        // Below 100 m the row shows <100m. From 100 to 999 m it shows whole meters with the
        // fraction cut off, so 523.8 gives 523m. From 1000 m on it shows kilometers with two
        // decimals, so 2500 gives 2.50km.
        if (distance < 1000) {
            if (distance < 100) {
                resultViewHolder.distanceView.setText("<100m");
            } else {
                resultViewHolder.distanceView.setText((int) distance + "m");
            }

        } else {
            // The pattern #.00 drops a zero integer part, but values reaching here are at least 1
            // km, so one is always present.
            DecimalFormat format = new DecimalFormat("#.00");
            resultViewHolder.distanceView.setText(format.format(distance / 1000) + "km");


        }

        resultViewHolder.addressView.setText(poiInfo.address);
        resultViewHolder.nameView.setText(poiInfo.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClicked(poiInfo);
            }
        });
    }

    private class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView addressView;
        private TextView distanceView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_item_choose_position_search_icon);
            nameView = itemView.findViewById(R.id.tv_item_choose_position_search_name);
            addressView = itemView.findViewById(R.id.tv_item_choose_position_search_address);
            distanceView = itemView.findViewById(R.id.tv_item_choose_position_search_distance);
        }
    }
}
