/*
 * Plain holder linking a member to a seller, with name, mobile, avatar, state and two long
 * timestamps.
 */
package com.selrivio.seller.entity;

public class MemberEntity {
    public int id;
    public int sellerId;
    public int memberId;
    public String name;
    public String mobile;
    public String avatar;
    public int state;
    public long createTime;
    public long updateTime;
}
