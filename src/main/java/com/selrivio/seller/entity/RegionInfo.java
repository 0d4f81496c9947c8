/*
 * Plain holder of one region row: id, parent id and path, name, type, agency, row id, visibility,
 * shipping id and first letter.
 */
package com.selrivio.seller.entity;

public class RegionInfo {
    public int id;
    public int parentId;
    public String regionName;
    public int regionType;
    public int agencyId;
    public String rowId;
    public String parentPath;
    public int visible;
    public int shippingId;
    public String firstLetter;
}
