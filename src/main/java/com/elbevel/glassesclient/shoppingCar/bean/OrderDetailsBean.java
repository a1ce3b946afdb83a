/*
 * Holds one order's details as a plain data bean: an EntityList with goods, price, consignee,
 * logistics and frame and lens fields, plus three free message strings. Nothing here computes or
 * checks a value; every getter returns exactly what its setter stored. Fields never set keep Java
 * defaults: null for strings, 0 for goodTotalNum and 0.0 for the prices. EntityList implements
 * Serializable while the outer class only extends BaseBean.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.io.Serializable;

public class OrderDetailsBean extends BaseBean {
    /**
     * The only link to the order record; null until setEntityList is called, so callers reading
     * its fields must check it first.
     */
    private EntityList entityList;
    /**
     * message1, message2 and message3 are independent string slots with no logic tying them to
     * each other or to entityList.
     */
    private String message1;
    private String message2;
    private String message3;
    public String getMessage2() {
        return message2;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public String getMessage3() {
        return message3;
    }

    public void setMessage3(String message3) {
        this.message3 = message3;
    }

    public EntityList getEntityList() {
        return entityList;
    }

    public void setEntityList(EntityList entityList) {
        this.entityList = entityList;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    /**
     * A non-static inner class, so each instance carries a reference to its enclosing
     * OrderDetailsBean; Java serialization of it also writes that enclosing object.
     */
    public class EntityList implements Serializable {
        private String id;
        private String goodName;
        private String goodLogo;
        /**
         * Defaults to 0 when never set, so a zero count here cannot be told apart from a missing
         * one.
         */
        private int goodTotalNum;
        /**
         * Stored exactly as given; nothing sums framesPrice and lensPrice into it, so the three
         * prices can disagree if set separately.
         */
        private double goodTotalPrice;
        private String orderNum;
        private String goodId;
        private String userMessage;
        private String consigneeName;
        private String contactPhone;
        private String addressDetails;
        private String logisticsName;
        private String logisticsNum;
        /**
         * Kept as a raw string with no parsing or format check.
         */
        private String addTime;
        private String framesName;
        /**
         * framesPrice and lensPrice are separate doubles, each 0.0 when unset, and are never
         * combined by this class.
         */
        private double framesPrice;
        private double lensPrice;
        private String lensName;

        public double getFramesPrice() {
            return framesPrice;
        }

        public void setFramesPrice(double framesPrice) {
            this.framesPrice = framesPrice;
        }

        public double getLensPrice() {
            return lensPrice;
        }

        public void setLensPrice(double lensPrice) {
            this.lensPrice = lensPrice;
        }

        public String getGoodId() {
            return goodId;
        }

        public void setGoodId(String goodId) {
            this.goodId = goodId;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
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

        public int getGoodTotalNum() {
            return goodTotalNum;
        }

        public void setGoodTotalNum(int goodTotalNum) {
            this.goodTotalNum = goodTotalNum;
        }

        public double getGoodTotalPrice() {
            return goodTotalPrice;
        }

        public void setGoodTotalPrice(double goodTotalPrice) {
            this.goodTotalPrice = goodTotalPrice;
        }

        public String getLogisticsNum() {
            return logisticsNum;
        }

        public void setLogisticsNum(String logisticsNum) {
            this.logisticsNum = logisticsNum;
        }

        public String getLogisticsName() {
            return logisticsName;
        }

        public void setLogisticsName(String logisticsName) {
            this.logisticsName = logisticsName;
        }

        public String getConsigneeName() {
            return consigneeName;
        }

        public void setConsigneeName(String consigneeName) {
            this.consigneeName = consigneeName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public void setContactPhone(String contactPhone) {
            this.contactPhone = contactPhone;
        }

        public String getAddressDetails() {
            return addressDetails;
        }

        public void setAddressDetails(String addressDetails) {
            this.addressDetails = addressDetails;
        }

        public String getUserMessage() {
            return userMessage;
        }

        public void setUserMessage(String userMessage) {
            this.userMessage = userMessage;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getFramesName() {
            return framesName;
        }

        public void setFramesName(String framesName) {
            this.framesName = framesName;
        }

        public String getLensName() {
            return lensName;
        }

        public void setLensName(String lensName) {
            this.lensName = lensName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
