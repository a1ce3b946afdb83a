/*
 * Serializable holder for one style of a glasses model: an image string, a style string and a
 * check flag that starts false. Each field has a plain getter and setter, with no checks.
 */
package com.elbevel.glassesclient.wear3d.bean;

import java.io.Serializable;

/**
 * 眼镜模型风格
 */
public class GlassesStyle implements Serializable {
    String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    boolean ischeck = false;

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    String style;
}
