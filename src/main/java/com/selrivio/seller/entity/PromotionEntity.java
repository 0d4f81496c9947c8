/*
 * Plain holder of a promotion: id, source name, start and end times as longs, alarm value, status,
 * description, content, name, user and user type, creation time, seller, type and parent id.
 */
package com.selrivio.seller.entity;

public class PromotionEntity {
    public int promotionId;
    public String sourceName;
    public long startTime;
    public long endTime;
    public int alarmValue;
    public int status;
    public String description;
    public String content;
    public String name;
    public int userId;
    public int userType;
    public long createTime;
    public int sellerId;
    public int type;
    public int parentId;
}
