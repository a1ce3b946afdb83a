/*
 * Holds one favorited product as parsed from JSON, with getters only. id names the favorite record
 * while goodId names the product, so code about the favorite and code about the product use
 * different ids. Price is a double while the sale count stays a string.
 */
package com.elbevel.glassesclient.userCenter.bean;

/**
 * 收藏的商品
 */
public class CollectBean {

    private String id;// 收藏记录id
    private String goodId;
    private String goodStatus;// "0" 已下架
    private String goodName;
    private double goodNewPrice;
    private String totalSaleNum;
    private String goodLogo;

    public String getId() {
        return id;
    }

    public String getGoodId() {
        return goodId;
    }

    public String getGoodStatus() {
        return goodStatus;
    }

    public String getGoodName() {
        return goodName;
    }

    public double getGoodNewPrice() {
        return goodNewPrice;
    }

    public String getTotalSaleNum() {
        return totalSaleNum;
    }

    public String getGoodLogo() {
        return goodLogo;
    }
}
