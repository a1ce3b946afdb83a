/*
 * Goods detail reply: three message fields, one record describing the good and one record holding
 * a single review. Both nested types are inner, non-static classes. Unlike the parent, they do not
 * implement Serializable.
 */
package com.elbevel.glassesclient.home.bean;

import com.elbevel.glassesclient.base.BaseBean;

/**
 * 商品详情
 */
public class GoodsDetailsBean extends BaseBean {

    private String message1;// "1" 已收藏
    private int message2;// 评论条数
    private String message3;// 余额
    /**
     * A single object despite the list-like name.
     */
    private EntityList1 entityList1;
    private EntityList2 entityList2;

    public String getMessage1() {
        return message1;
    }

    public int getMessage2() {
        return message2;
    }

    public String getMessage3() {
        return message3;
    }

    public EntityList1 getEntityList1() {
        return entityList1;
    }

    public EntityList2 getEntityList2() {
        return entityList2;
    }

    public class EntityList1 {
        private String id;
        /**
         * Picture paths for the detail carousel, in the order the reply gives them.
         */
        private String[] photoSlide;
        private String goodName;
        /**
         * New and old prices as doubles, for example 199.0 now against 299.0 before. totalSaleNum,
         * by contrast, is a String.
         */
        private double goodNewPrice;
        private double goodOldPrice;
        private String totalSaleNum;
        private String goodType;
        private String modelUrl;
        private int materialCount;

        public String getId() {
            return id;
        }

        public String[] getPhotoSlide() {
            return photoSlide;
        }

        public String getGoodName() {
            return goodName;
        }

        public double getGoodNewPrice() {
            return goodNewPrice;
        }

        public double getGoodOldPrice() {
            return goodOldPrice;
        }

        public String getTotalSaleNum() {
            return totalSaleNum;
        }

        public String getGoodType() {
            return goodType;
        }

        public String getModelUrl() {
            return modelUrl;
        }

        public int getMaterialCount() {
            return materialCount;
        }
    }

    /**
     * 一条评论
     */
    public class EntityList2 {
        /**
         * Star rating as an int. Up to four review photos sit in separate fields, photoOne to
         * photoFour, rather than an array; an unset one is null.
         */
        private int starNum;
        private String userPhone;
        private String addTime;
        private String evaluateContent;
        private String photoOne;
        private String photoTwo;
        private String photoThree;
        private String photoFour;

        public int getStarNum() {
            return starNum;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getEvaluateContent() {
            return evaluateContent;
        }

        public String getPhotoOne() {
            return photoOne;
        }

        public String getPhotoTwo() {
            return photoTwo;
        }

        public String getPhotoThree() {
            return photoThree;
        }

        public String getPhotoFour() {
            return photoFour;
        }
    }
}
