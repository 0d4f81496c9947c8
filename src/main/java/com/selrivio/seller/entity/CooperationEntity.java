/*
 * Plain holder of a seller's name, phone, address, status and supplier id, plus two UI flags that
 * start false.
 */
package com.selrivio.seller.entity;

public class CooperationEntity {
    public int id;
    public String sellerName;
    public String telphone;
    public String address;
    public String status;
    public int supplierId;//供应商Id
    public boolean isChecked = false;
    public boolean isApplyView = false;
}
