/*
 * Holds a product's details to send to the server. The numeric fields other than isTop are boxed
 * types, so each can be left null, while isTop is a primitive int that defaults to 0, the
 * non-pinned value.
 */
package com.selrivio.seller.entity.post;

public class PostGoodsInfo {

    /*商品ID*/
    public Integer id;

    /*主图*/
    public String masterImg;

    /*品牌名*/
    public String brandName;

    /*品名*/
    public String name;

    /*产品编码*/
    public String productCode;

    /*规格*/
    public String normName;

    /*商品状态*/
    /*0上架   1下架*/
    public Integer state;

    /*规格单价*/
    public Double price;

    /*商品品牌*/
    public Integer productBrandId;

    /*毛重*/
    public String packing;

    /*商品分类*/
    public Integer productCateId;

    /*0非置顶   1置顶*/
    public int isTop;

    /*sku*/
    public String sku;

    /**
     * Labels the output UpdateGoodsInfo and prints every field except sku.
     */
    @Override
    public String toString() {
        return "UpdateGoodsInfo{" +
                "id=" + id +
                ", masterImg='" + masterImg + '\'' +
                ", brandName='" + brandName + '\'' +
                ", name='" + name + '\'' +
                ", productCode='" + productCode + '\'' +
                ", normName='" + normName + '\'' +
                ", state=" + state +
                ", price=" + price +
                ", productBrandId=" + productBrandId +
                ", packing='" + packing + '\'' +
                ", productCateId=" + productCateId +
                ", isTop=" + isTop +
                '}';
    }
}
