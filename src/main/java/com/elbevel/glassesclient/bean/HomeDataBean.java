/*
 * Home screen reply. On top of the status fields it carries two strings and two lists: carousel
 * entries and recommended goods. Each element is a small Serializable bean with getters only, so
 * the whole reply can be put in an Intent or cached after parsing.
 */
package com.elbevel.glassesclient.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据（GetGood/GetHome）
 */
public class HomeDataBean extends BaseBean {
    /**
     * 账户余额（登录时）
     */
    private String message1;
    /**
     * 广告图片路径
     */
    private String message2;
    /**
     * 轮播图
     */
    private List<EntityList1> entityList1;
    /**
     * 精品推荐
     */
    private List<EntityList2> entityList2;

    public String getMessage1() {
        return message1;
    }

    public String getMessage2() {
        return message2;
    }

    public List<EntityList1> getEntityList1() {
        return entityList1;
    }

    public List<EntityList2> getEntityList2() {
        return entityList2;
    }

    /**
     * One carousel entry: a picture URL plus the id, name and status of its good.
     */
    public static class EntityList1 implements Serializable {
        private String photoUrl;
        private String goodId;
        private String goodName;
        /**
         * "0" 已下架
         */
        private String goodStatus;

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getGoodId() {
            return goodId;
        }

        public String getGoodName() {
            return goodName;
        }

        public String getGoodStatus() {
            return goodStatus;
        }
    }

    /**
     * One recommended good. Its id is read through getId here, whereas EntityList1 uses getGoodId.
     */
    public static class EntityList2 implements Serializable {
        private String id;
        private String goodName;
        /**
         * A plain double, so display formatting is up to the caller. For example, 99.0 prints as
         * "99.0" by default.
         */
        private double goodNewPrice;
        private String goodLogo;
        /**
         * "0" 已下架
         */
        private String goodStatus;

        public String getId() {
            return id;
        }

        public String getGoodName() {
            return goodName;
        }

        public double getGoodNewPrice() {
            return goodNewPrice;
        }

        public String getGoodLogo() {
            return goodLogo;
        }

        public String getGoodStatus() {
            return goodStatus;
        }
    }
}
