/*
 * Data holder for a goods-list response. It extends BaseBean with two lists: goods entries in
 * entityList1 and conditions in entityList2. The entries add numeric price and material-count
 * fields. They also add a local isAdd flag that starts false. Two setters write that flag, and
 * isAdd() reads it.
 */
package com.elbevel.glassesclient.home.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

public class GoodsListBean extends BaseBean {
    private List<EntityList1> entityList1;
    /**
     * Typed as Condition, which is declared outside this file. It is read back unchanged by
     * getEntityList2.
     */
    private List<Condition> entityList2;

    public List<EntityList1> getEntityList1() {
        return entityList1;
    }

    public void setEntityList1(List<EntityList1> entityList1) {
        this.entityList1 = entityList1;
    }

    public List<Condition> getEntityList2() {
        return entityList2;
    }

    public void setEntityList2(List<Condition> entityList2) {
        this.entityList2 = entityList2;
    }

    /**
     * A goods entry. It is a non-static inner class, so each instance belongs to an enclosing
     * GoodsListBean.
     */
    public class EntityList1 {
        private String id;
        private String goodName;
        private String goodLogo;
        /**
         * A double here, unlike the String price in GetActListBean. Fractional prices such as 12.5
         * keep their decimal part.
         */
        private double goodNewPrice;
        private String totalSaleNum;
        private String modelUrl;
        private int materialCount;
        private int actFlag;
        /**
         * Starts false for every new entry. Both setAdd and setIsAdd write it, so either one
         * changes what isAdd() returns.
         */
        private boolean isAdd = false;

        /**
         * Same effect as setIsAdd. It is a second writer of the same field.
         */
        public void setAdd(boolean add) {
            isAdd = add;
        }

        public int getActFlag() {
            return actFlag;
        }

        public void setActFlag(int actFlag) {
            this.actFlag = actFlag;
        }

        public String getModelUrl() {
            return modelUrl;
        }

        public void setModelUrl(String modelUrl) {
            this.modelUrl = modelUrl;
        }

        public int getMaterialCount() {
            return materialCount;
        }

        /**
         * Stores the given int in materialCount. A value of 0 stays 0.
         */
        public void setMaterialCount(int materialCount) {
            if ("".equals(materialCount)) {
                this.materialCount = 0;
            } else {
                this.materialCount = materialCount;
            }
        }

        public boolean isAdd() {
            return isAdd;
        }

        public void setIsAdd(boolean isAdd) {
            this.isAdd = isAdd;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public double getGoodNewPrice() {
            return goodNewPrice;
        }

        public void setGoodNewPrice(double goodNewPrice) {
            this.goodNewPrice = goodNewPrice;
        }

        public String getTotalSaleNum() {
            return totalSaleNum;
        }

        public void setTotalSaleNum(String totalSaleNum) {
            this.totalSaleNum = totalSaleNum;
        }
    }
}
