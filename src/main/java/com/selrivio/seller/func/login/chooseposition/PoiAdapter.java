/*
 * Binds reverse-geocoded nearby places into rows showing the name and a shortened address. Tapping
 * a row passes its PoiInfo to the listener supplied by the presenter.
 */
package com.selrivio.seller.func.login.chooseposition;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.base.OnItemClickedListener;
import com.selrivio.seller.util.Logger;

import java.util.List;

public class PoiAdapter extends BaseAdapter<PoiInfo, OnItemClickedListener<PoiInfo>> {
    public PoiAdapter(Context context, List<PoiInfo> dataList, OnItemClickedListener<PoiInfo> listener) {
        super(context, dataList, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(mContext).inflate(R.layout.item_choose_position_poi, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PoiInfo poiInfo = mDataList.get(position);
        PoiViewHolder poiViewHolder = (PoiViewHolder) holder;
        Logger.log(poiInfo.name+"   "+poiInfo.address);
        // The address is rewritten on the PoiInfo itself, so the shortened form is also what the
        // click listener and EventBus receive.
        if (poiInfo.address.contains("识别")){
            poiInfo.address  = poiInfo.address.replace("识别","");
        }
        // When 市 and a 区 or 县 are present, everything up to and including the first 区 is dropped,
        // or the first 县 if there is no 区. For example, 广州市天河区体育西路 becomes 体育西路. If that character
        // ends the address, the address is left whole.
        if (poiInfo.address.contains("市")){
            if (poiInfo.address.contains("区")||poiInfo.address.contains("县")){
                int index = poiInfo.address.indexOf("区");
                if (index==-1){
                    index = poiInfo.address.indexOf("县");
                }

                if (index!=-1&&index+1<poiInfo.address.length()){
                    poiInfo.address = poiInfo.address.substring(index+1);
                }
            }
        }
        poiViewHolder.addressView.setText(poiInfo.address);
        poiViewHolder.nameView.setText(poiInfo.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClicked(poiInfo);
            }
        });
    }

    private class PoiViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView addressView;

        public PoiViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_item_choose_position_icon);
            nameView = itemView.findViewById(R.id.tv_item_choose_position_name);
            addressView = itemView.findViewById(R.id.tv_item_choose_position_address);

        }
    }

}
