/*
 * Holds one review picture as a local Bitmap and a String path, two independent fields that stay
 * null until set.
 */
package com.elbevel.glassesclient.userCenter.bean;

import android.graphics.Bitmap;

/**
 * 评价图片：本地图片和上传后的路径
 */
public class PicBean {

    private Bitmap bitmap;
    private String pic;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
