/*
 * Serializable data holder for one carousel slide, with an id, an image url, a name and a goods
 * status, each set through plain setters; name has a setter but no getter.
 */
package com.elbevel.utils.view.cycleviewpager.lib;

import java.io.Serializable;

/**
 * 轮播图的一项：图片地址和对应商品
 */
public class ADInfo implements Serializable {
    private String id;
    private String url;
    private String name;
    private String goodStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoodStatus() {
        return goodStatus;
    }

    public void setGoodStatus(String goodStatus) {
        this.goodStatus = goodStatus;
    }
}
