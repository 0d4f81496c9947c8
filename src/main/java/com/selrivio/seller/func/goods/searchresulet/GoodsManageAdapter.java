/*
 * Renders a seller's goods search results in a RecyclerView. It picks one of four row layouts from
 * each item's numeric state and wires each row's buttons to a GoodsActionListener. getItemViewType
 * maps the state to a view type, and onCreateViewHolder inflates the matching layout into a
 * holder. onBindViewHolder fills the image, title and price, and attaches click handlers that pass
 * the entity and its bind position back to the listener. The list and the listener are held by
 * BaseAdapter as mDataList and mListener, so a listener that changes an entity's state and
 * notifies the row moves that row to another layout on its next bind.
 */
package com.selrivio.seller.func.goods.searchresulet;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrivio.seller.R;
import com.selrivio.seller.base.BaseAdapter;
import com.selrivio.seller.entity.GoodsManageEntity;
import com.selrivio.seller.func.goods.manage2.GoodsActionListener;
import com.selrivio.seller.util.Logger;

import java.util.List;

public class GoodsManageAdapter extends BaseAdapter<GoodsManageEntity, GoodsActionListener> {

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; each code selects one layout and one holder class.
     */
    private final int viewTypeOnSale = 1;
    private final int viewTypeWaitSale = 2;
    private final int viewTypeCheck = 3;
    private final int viewTypeReject = 4;
    /**
     * Returned for any state other than 2, 3, 4, 6 and 7; onCreateViewHolder handles it in its
     * else branch, and onBindViewHolder binds only the other four types.
     */
    private final int viewTypeError = 5;

    public GoodsManageAdapter(@NonNull Context context,
                                 @NonNull List<GoodsManageEntity> dataList,
                                 @Nullable GoodsActionListener listener) {
        super(context, dataList, listener);
    }


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the else
     * branch logs the unexpected type and still returns a RejectViewHolder, so a holder is
     * produced for every type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == viewTypeWaitSale) {
            viewHolder = new WaitSaleViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.goods_manage_item_wait_sale, parent, false));
        } else if (viewType == viewTypeOnSale) {
            viewHolder = new OnSaleViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.goods_manage_item_on_sale, parent, false));
        } else if (viewType == viewTypeCheck) {
            viewHolder = new CheckViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.gm_item_check_search, parent, false));
        } else if (viewType == viewTypeReject) {
            viewHolder = new RejectViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.gm_item_reject_search, parent, false));
        } else {
            Logger.log("类型错误：" + viewType);
            viewHolder = new RejectViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.gm_item_reject_search, parent, false));
        }
        return viewHolder;
    }

    /**
     * Reads the item's state on every call, so a change made to the entity after an earlier bind
     * is picked up. Example: state 3 or 7 gives viewTypeWaitSale, 6 gives viewTypeOnSale, 2 gives
     * viewTypeCheck and 4 gives viewTypeReject, while a state of 5 is logged and gives
     * viewTypeError.
     */
    @Override
    public int getItemViewType(int position) {
        GoodsManageEntity entity = mDataList.get(position);
        if (entity.state == 7 || entity.state == 3) {
            return viewTypeWaitSale;
        } else if (entity.state == 6) {
            return viewTypeOnSale;
        } else if (entity.state == 2) {
            return viewTypeCheck;
        } else if (entity.state == 4) {
            return viewTypeReject;
        }else {
            Logger.log("GET类型错误： " + entity.state);
            return viewTypeError;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder != null) {
            // The entity is captured as final, so the click lambdas below report the item as it
            // was at bind time, together with the bind position that the listener later uses to
            // refresh that row.
            final GoodsManageEntity entity = mDataList.get(position);
            // Wait sale
            if (getItemViewType(position) == viewTypeWaitSale) {

                ((WaitSaleViewHolder) holder).editView.setVisibility(View.VISIBLE);//由于上下架是在同一处，所以复用不显示的地方，每次使用前需要重新将其显示。
                ((WaitSaleViewHolder) holder).putAwayView.setVisibility(View.VISIBLE);

                ((WaitSaleViewHolder) holder).editView.setOnClickListener(view -> {
                    Logger.log("触发修改： " + entity.toString());
                    // The listener receives the bind-time position; in GoodsSearchPresenterImpl
                    // this call opens the editor rather than changing the list.
                    mListener.onGoodsEdit(entity, position);
                });
                ((WaitSaleViewHolder) holder).putAwayView.setOnClickListener(view -> mListener.onGoodsPutAway(entity, position));

                // Builds a Fresco request that decodes the image down to about 200 by 200 pixels
                // before display, so large product images are not decoded at full size; the file
                // name is entity.masterImg appended to a fixed base address.
                com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse("https://www.shop.example/file/images/" + entity.masterImg))
                        .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(200, 200))
                        .build();
                com.facebook.drawee.interfaces.DraweeController controller =
                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                        .build();
                ((WaitSaleViewHolder) holder).imageView.setController(controller);

                ((WaitSaleViewHolder) holder).priceView.setText("¥ " + entity.price);
                ((WaitSaleViewHolder) holder).titleView.setText(entity.name);

            } else if (getItemViewType(position) == viewTypeOnSale) {
                ((OnSaleViewHolder) holder).soldOutView.setVisibility(View.VISIBLE);
                ((OnSaleViewHolder) holder).soldOutView.setOnClickListener(view -> {
                    // In GoodsSearchPresenterImpl, a successful call sets state 7 and notifies
                    // this position, so the row rebinds with the wait-sale layout.
                    mListener.onGoodsSoldOut(entity, position);
                });
                // Uses the same 200 by 200 resized request as the wait-sale branch; the check and
                // reject branches below set the image by URI without this resize step.
                com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse("https://www.shop.example/file/images/" + entity.masterImg))
                        .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(200, 200))
                        .build();
                com.facebook.drawee.interfaces.DraweeController controller =
                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                        .build();
                ((OnSaleViewHolder) holder).imageView.setController(controller);
                ((OnSaleViewHolder) holder).priceView.setText("¥ " + entity.price);
                ((OnSaleViewHolder) holder).titleView.setText(entity.name);
                ((OnSaleViewHolder) holder).editView.setOnClickListener(view -> mListener.onGoodsEditOnSale(entity, position));
            }
            // Waiting for check
            else if (getItemViewType(position) == viewTypeCheck) {
                ((CheckViewHolder)holder).imageView.setImageURI("https://www.shop.example/file/images/" + entity.masterImg);
                ((CheckViewHolder)holder).titleView.setText(entity.name);
                ((CheckViewHolder)holder).priceView.setText("¥ " + entity.price);
                ((CheckViewHolder)holder).specView.setText(TextUtils.isEmpty(entity.normName) ? "规格为空" : "规格：" + entity.normName);
                ((CheckViewHolder)holder).editView.setOnClickListener(view -> mListener.onGoodsDelete(entity, position));
            }
            // Reject
            else if (getItemViewType(position) == viewTypeReject) {
                ((RejectViewHolder)holder).imageView.setImageURI("https://www.shop.example/file/images/" + entity.masterImg);
                ((RejectViewHolder)holder).titleView.setText(entity.name);
                ((RejectViewHolder)holder).priceView.setText("¥ " + entity.price);
                ((RejectViewHolder)holder).specView.setText(TextUtils.isEmpty(entity.normName)? "规格为空" : "规格：" + entity.normName);
                ((RejectViewHolder)holder).editView.setOnClickListener(view -> mListener.onGoodsPreview(entity, position));
            }
        }
    }

    /**
     * Holder for states 3 and 7 that looks up its child views once, so binding does not search the
     * view tree again; the state label is made visible here and onBindViewHolder never changes it.
     */
    private static class WaitSaleViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView priceView;
        private TextView editView;
        private TextView putAwayView;
        private TextView stateView;

        public WaitSaleViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in goods_manage_item_wait_sale; otherwise findViewById returns
            // null and the stateView call below or a later bind throws.
            imageView = itemView.findViewById(R.id.sdv_goods_mng_edit);
            titleView = itemView.findViewById(R.id.tv_goods_mng_edit_title);
            priceView = itemView.findViewById(R.id.tv_goods_mng_edit_price);
            editView = itemView.findViewById(R.id.tv_goods_mng_edit_edit);
            putAwayView = itemView.findViewById(R.id.tv_goods_mng_edit_put_away);
            stateView = itemView.findViewById(R.id.tv_gm_wait_sale_state);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for state 6, inflated from goods_manage_item_on_sale; its editView opens the on-sale
     * editor and its soldOutView takes the item off sale.
     */
    private static class OnSaleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView priceView;
        private TextView soldOutView;
        private TextView editView;
        private TextView stateView;

        public OnSaleViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.sdv_goods_mng);
            titleView = itemView.findViewById(R.id.tv_goods_mng_title);
            priceView = itemView.findViewById(R.id.tv_goods_mng_price);
            soldOutView = itemView.findViewById(R.id.tv_goods_mng_sold_out);
            editView = itemView.findViewById(R.id.tv_goods_mng_on_sale_edit);
            stateView = itemView.findViewById(R.id.tv_gm_on_sale_state);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for state 2, inflated from gm_item_check_search; unlike the sale holders it has a
     * specView, which shows a placeholder text when the item's normName is null or empty.
     */
    private static class CheckViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView priceView;
        private TextView specView;
        private TextView editView;
        private TextView stateView;

        public CheckViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.sdv_goods_mng_check);
            titleView = itemView.findViewById(R.id.tv_goods_mng_check_title);
            priceView = itemView.findViewById(R.id.tv_goods_mng_check_price);
            specView = itemView.findViewById(R.id.tv_goods_mng_check_spec);
            editView = itemView.findViewById(R.id.tv_goods_mng_check_edit);
            stateView = itemView.findViewById(R.id.tv_gm_wait_check_state);
            stateView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holder for state 4 and for unknown states, inflated from gm_item_reject_search; it mirrors
     * CheckViewHolder field for field but uses the reject ids, and its editView calls
     * onGoodsPreview.
     */
    private static class RejectViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView priceView;
        private TextView specView;
        private TextView editView;
        private TextView stateView;

        public RejectViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.sdv_goods_mng_reject);
            titleView = itemView.findViewById(R.id.tv_goods_mng_reject_title);
            priceView = itemView.findViewById(R.id.tv_goods_mng_reject_price);
            specView = itemView.findViewById(R.id.tv_goods_mng_reject_spec);
            editView = itemView.findViewById(R.id.tv_goods_mng_reject_edit);
            stateView = itemView.findViewById(R.id.tv_gm_reject_state);
            stateView.setVisibility(View.VISIBLE);
        }
    }
}
