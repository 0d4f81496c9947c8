/*
 * Plain holder of an id, a type, two double values and two long timestamps.
 */
package com.selrivio.seller.entity;

public class ConfigEntity {
    public int id;
    public int type;
    public double smallType;
    public double content;
    public long createTime;
    public long updateTime;
}
