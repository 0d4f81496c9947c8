/*
 * Request body that sets one promotion's status to 0 or 1, chosen by its id.
 */
package com.selrivio.seller.entity.post;

public class PostUpdatePromotion {
    public int promotionId;
    /**
     * 0上架  1下架
     */
    public int status;

    /**
     * The no-argument constructor leaves both fields at 0.
     */
    public PostUpdatePromotion() {
    }

    public PostUpdatePromotion(int promotionId, int status) {
        this.promotionId = promotionId;
        this.status = status;
    }
}
