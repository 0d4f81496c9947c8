/*
 * Request body holding only the mobile number of a customer to add.
 */
package com.selrivio.seller.entity.post;

public class PostAddMember {

    public String mobile;

    public PostAddMember(String mobile) {
        this.mobile = mobile;
    }
}
