/*
 * Immutable holder for the five values the Alipay order string is built from; all are Strings
 * stored as given, including the total price, with no checks.
 */
package com.elbevel.pay;

/**
 * 支付宝订单信息，参数顺序同调用处：订单名、总金额、商品名、通知地址、订单号
 */
public class OrderBean {
    private String orderName;// 订单名称
    private String totalPrice;// 总金额
    private String goodsNames;// 商品名称
    private String notifyUrl;// 支付结果通知地址
    private String orderNum;// 订单号

    /**
     * All five parameters are Strings, so swapping two compiles without error and only shows up as
     * wrong order data.
     */
    public OrderBean(String orderName, String totalPrice, String goodsNames, String notifyUrl, String orderNum) {
        this.orderName = orderName;
        this.totalPrice = totalPrice;
        this.goodsNames = goodsNames;
        this.notifyUrl = notifyUrl;
        this.orderNum = orderNum;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getGoodsNames() {
        return goodsNames;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
