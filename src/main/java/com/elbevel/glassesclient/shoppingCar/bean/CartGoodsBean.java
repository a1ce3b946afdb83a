/*
 * Holds one cart row. It has a getter and setter for every field, so list code can change the
 * count or the checked state in place. It is Serializable so rows can be passed in Intent extras.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import java.io.Serializable;

/**
 * 购物车中的一行商品
 */
public class CartGoodsBean implements Serializable {

    /**
     * Identifies the cart row itself; goodId identifies the product, and several rows may refer to
     * the same product.
     */
    private String id;// 购物车行id
    private String goodId;
    private String goodName;
    private String goodLogo;
    /**
     * A double, so sums of prices are binary approximations: 0.1 + 0.2 gives 0.30000000000000004,
     * and shown totals need rounding.
     */
    private double goodNewPrice;
    private int goodCount;
    private String goodType;// "2" 镜架，"3" 镜片
    /**
     * Defaults to false whenever the JSON has no such key or the object is built in code.
     */
    private boolean ischeck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodLogo() {
        return goodLogo;
    }

    public void setGoodLogo(String goodLogo) {
        this.goodLogo = goodLogo;
    }

    public double getGoodNewPrice() {
        return goodNewPrice;
    }

    public void setGoodNewPrice(double goodNewPrice) {
        this.goodNewPrice = goodNewPrice;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    /**
     * Gson fills fields directly, not through accessors, so the unusual name ischeck() has no
     * effect on parsing.
     */
    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
