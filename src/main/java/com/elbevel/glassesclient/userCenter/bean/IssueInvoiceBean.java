/*
 * Holds one invoiceable order and is Serializable so it can be passed between screens. Only
 * goodTotalNum and the selection flag have setters; the other values stay as parsed.
 */
package com.elbevel.glassesclient.userCenter.bean;

import java.io.Serializable;

/**
 * 可开发票的订单
 */
public class IssueInvoiceBean implements Serializable {

    private String id;
    private String goodName;
    private String addTime;
    private int goodTotalNum;
    private double goodTotalPrice;
    /**
     * Gson reads fields directly, so the JSON key for this flag is "isCheck" no matter how the
     * accessors are named.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getGoodName() {
        return goodName;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getGoodTotalNum() {
        return goodTotalNum;
    }

    public void setGoodTotalNum(int goodTotalNum) {
        this.goodTotalNum = goodTotalNum;
    }

    public double getGoodTotalPrice() {
        return goodTotalPrice;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
