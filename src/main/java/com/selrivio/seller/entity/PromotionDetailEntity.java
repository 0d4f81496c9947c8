/*
 * Groups a promotion with its products as CateEntity records, an int productRange and a
 * sendProduct that may be null.
 */
package com.selrivio.seller.entity;

import android.support.annotation.Nullable;

import java.util.List;

public class PromotionDetailEntity {
    public PromotionEntity promotion;
    public List<CateEntity> promotionProducts;
    public int productRange;
    @Nullable
    public GoodsManageEntity sendProduct;
}
