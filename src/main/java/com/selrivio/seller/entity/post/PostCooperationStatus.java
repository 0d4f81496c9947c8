/*
 * Request body pairing a cooperation record id with a status code from the list below.
 */
package com.selrivio.seller.entity.post;

public class PostCooperationStatus {

    public int id;

    //0申请   1同意      2  拒绝    3拒绝后点击同意
    public int status;

    public PostCooperationStatus(int id, int status) {
        this.id = id;
        this.status = status;
    }
}
