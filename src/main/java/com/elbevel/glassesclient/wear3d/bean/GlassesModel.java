/*
 * Serializable holder for one glasses model: a url, a material count and a list of styles, each
 * with a plain getter and setter. The 3D fragment fills only url and materialCount from a goods
 * entry.
 */
package com.elbevel.glassesclient.wear3d.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 眼镜模型
 */
public class GlassesModel implements Serializable{
    String url;
    List<GlassesStyle> list;

    public int getMaterialCount() {
        return materialCount;
    }

    public void setMaterialCount(int materialCount) {
        this.materialCount = materialCount;
    }

    int materialCount;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public List<GlassesStyle> getList() {
        return list;
    }

    public void setList(List<GlassesStyle> list) {
        this.list = list;
    }
}
