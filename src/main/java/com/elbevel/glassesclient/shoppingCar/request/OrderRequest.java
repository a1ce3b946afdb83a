/*
 * Carries one entry of a submitted order and has setters only. The caller fills one instance per
 * entry. If the entries are written with Gson as elsewhere in this code, each field name becomes a
 * JSON key, so renaming a field changes the request. Both goodId/goodName and the frames/lens
 * pairs are present, so one entry can describe either a single product or a frame-and-lens
 * pairing.
 */
package com.elbevel.glassesclient.shoppingCar.request;

/**
 * 提交订单的一项，以JSON数组提交
 */
public class OrderRequest {

    private String userId;
    private String addressId;
    private String userMessage;
    private String shopId;
    private String couponId;
    /**
     * Sent as a string code, not a number, with the meanings listed beside the field.
     */
    private String paymentStyle;// "2" 微信，"1" 支付宝，"0" 余额
    private String cashAccount;
    private String goodId;
    private String goodName;
    private String framesId;
    private String framesName;
    private String lensId;
    private String lensName;
    /**
     * Primitive fields default to 0 and 0.0, so an unset count or total is still sent as zero.
     * Unset String fields stay null, and Gson omits nulls by default.
     */
    private int goodTotalNum;
    private double goodTotalPrice;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setPaymentStyle(String paymentStyle) {
        this.paymentStyle = paymentStyle;
    }

    public void setCashAccount(String cashAccount) {
        this.cashAccount = cashAccount;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public void setFramesId(String framesId) {
        this.framesId = framesId;
    }

    public void setFramesName(String framesName) {
        this.framesName = framesName;
    }

    public void setLensId(String lensId) {
        this.lensId = lensId;
    }

    public void setLensName(String lensName) {
        this.lensName = lensName;
    }

    public void setGoodTotalNum(int goodTotalNum) {
        this.goodTotalNum = goodTotalNum;
    }

    public void setGoodTotalPrice(double goodTotalPrice) {
        this.goodTotalPrice = goodTotalPrice;
    }
}
