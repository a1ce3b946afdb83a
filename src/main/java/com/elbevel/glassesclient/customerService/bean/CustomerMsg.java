/*
 * Row data with getters only and no constructor arguments, so its fields are filled by reflection,
 * such as a JSON parser.
 */
package com.elbevel.glassesclient.customerService.bean;

/**
 * 客服会话列表的一行：昵称和未读条数
 */
public class CustomerMsg {

    private String userName;
    private int num;

    public String getUserName() {
        return userName;
    }

    public int getNum() {
        return num;
    }
}
