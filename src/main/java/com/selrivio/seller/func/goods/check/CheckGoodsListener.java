/*
 * Callbacks raised by a goods row: onEdit, onModify, and onDelete, which also carries the row
 * position.
 */
package com.selrivio.seller.func.goods.check;

import com.selrivio.seller.entity.GoodsManageEntity;

public interface CheckGoodsListener {
    void onEdit(GoodsManageEntity goodsManageEntity);

    void onDelete(GoodsManageEntity goodsManageEntity, int position);

    void onModify(GoodsManageEntity goodsManageEntity);
}
