/*
 * Serializable pair of a title and a text line for one map search result. With no setters, its
 * values come from parsing or deserialization.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import java.io.Serializable;

/**
 * 地图搜索得到的地址
 */
public class MapAddressBean implements Serializable {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
