/*
 * Serializable request carrying what is needed to issue an invoice for an order. It holds the user
 * and order ids, the invoice header and content, and a mailing block of recipient name, phone,
 * city and street address, plus ameCode. Every field is a string with a plain getter and setter.
 * Nothing is validated here, so empty or null values reach whoever sends the request. Being
 * Serializable, a filled-in request can be passed between screens in an Intent.
 */
package com.elbevel.glassesclient.userCenter.bean;

import java.io.Serializable;

public class IssueInvoiceRequest implements Serializable {

    private String userId;
    private String orderId;
    private String invoiceHeader;
    private String invoiceMessage;
    /**
     * These four fields form the delivery address the invoice is mailed to.
     */
    private String receiveName;
    private String contactPhone;
    private String cityName;
    private String addressDetails;
    private String ameCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getInvoiceHeader() {
        return invoiceHeader;
    }

    public void setInvoiceHeader(String invoiceHeader) {
        this.invoiceHeader = invoiceHeader;
    }

    public String getInvoiceMessage() {
        return invoiceMessage;
    }

    public void setInvoiceMessage(String invoiceMessage) {
        this.invoiceMessage = invoiceMessage;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddressDetails() {
        return addressDetails;
    }

    public void setAddressDetails(String addressDetails) {
        this.addressDetails = addressDetails;
    }

    public String getAmeCode() {
        return ameCode;
    }

    public void setAmeCode(String ameCode) {
        this.ameCode = ameCode;
    }
}
