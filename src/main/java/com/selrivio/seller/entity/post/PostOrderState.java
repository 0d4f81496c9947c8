package com.selrivio.seller.entity.post;

/**
 * Order state request; orderState codes include negatives for all orders and returns.
 */
public class PostOrderState {

    /*订单ID*/
    public String id;

    public int userType;

    /*订单状态*/
    /*0:待付款 1:待配送 2：已完成（已收货） 3：取消    -1 全部   -2退货 4取消 配送中 5待评价*/
    public int orderState;

    public PostOrderState(String id, int userType, int orderState) {
        this.id = id;
        this.userType = userType;
        this.orderState = orderState;
    }
}
