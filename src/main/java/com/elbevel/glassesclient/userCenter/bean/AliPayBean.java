/*
 * Serializable holder for payment order details: amount, goods name, notice, order name and order
 * number, all kept as strings. It can travel in Intent extras, and parsing or formatting the
 * amount is left to the code that reads it.
 */
package com.elbevel.glassesclient.userCenter.bean;

import java.io.Serializable;

public class AliPayBean implements Serializable {
    /**
     * 钱
     */
    private String totalPrice;

    private String gatherGoodNam;

    private String notice;

    private String orderName;

    private String orderNumId;

    public String getOrderNumId() {
        return orderNumId;
    }

    public void setOrderNumId(String orderNumId) {
        this.orderNumId = orderNumId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getGatherGoodNam() {
        return gatherGoodNam;
    }

    public void setGatherGoodNam(String gatherGoodNam) {
        this.gatherGoodNam = gatherGoodNam;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }
}
