/*
 * Callbacks that CateAdapter and GoodsAdapter fire when a row is tapped. Each one receives the
 * row's entity and the adapter position it had when it was bound, so one listener object serves
 * the category list and the product list.
 */
package com.selrivio.seller.func.goods.manage2;

import com.selrivio.seller.entity.CateEntity;
import com.selrivio.seller.entity.GoodsManageEntity;

public interface GoodsActionListener {

    /**
     * 选中某个分类
     */
    void onCateSelected(CateEntity cate, int index);

    /**
     * 待售商品修改
     */
    void onGoodsEdit(GoodsManageEntity goods, int index);

    /**
     * 在售商品修改
     */
    void onGoodsEditOnSale(GoodsManageEntity goods, int index);

    /**
     * 商品上架操作监听
     */
    void onGoodsPutAway(GoodsManageEntity goods, int index);

    /**
     * 商品下架操作监听
     */
    void onGoodsSoldOut(GoodsManageEntity goods, int index);

    /**
     * 商品删除操作监听
     */
    void onGoodsDelete(GoodsManageEntity goods, int index);

    /**
     * 商品预览操作监听
     */
    void onGoodsPreview(GoodsManageEntity goods, int index);
}
