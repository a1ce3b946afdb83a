/*
 * Data holder for an activity-list response. It extends BaseBean and adds one list of entries. A
 * JSON mapper fills it through the setters, and screens read it through the getters. Every entry
 * field except the flag is kept as text.
 */
package com.elbevel.glassesclient.home.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

/*
计场-获取活动列表
* 计场-获取活动列表
* */
public class GetActListBean extends BaseBean {
    /**
     * Entries of the response, in the order the list gives them. It stays null until
     * setEntityList1 is called.
     */
    private List<EntityList1> entityList1;

    public List<EntityList1> getEntityList1() {
        return entityList1;
    }

    public void setEntityList1(List<EntityList1> entityList1) {
        this.entityList1 = entityList1;
    }

    /**
     * One activity entry. It is a non-static inner class, so each instance is tied to an enclosing
     * GetActListBean.
     */
    public class EntityList1 {
        private String id;
        private String goodName;
        private String goodLogo;
        /**
         * The price is held as a String here, while GoodsListBean holds the same field name as a
         * double.
         */
        private String goodNewPrice;
        private String totalSaleNum;
        private String modelUrl;
        /**
         * The count is a String here, while GoodsListBean stores materialCount as an int.
         */
        private String materialCount;
        /**
         * An int flag copied as received. This class gives its values no meaning.
         */
        private int actFlag;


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

        public String getGoodNewPrice() {
            return goodNewPrice;
        }

        public void setGoodNewPrice(String goodNewPrice) {
            this.goodNewPrice = goodNewPrice;
        }

        public String getTotalSaleNum() {
            return totalSaleNum;
        }

        public void setTotalSaleNum(String totalSaleNum) {
            this.totalSaleNum = totalSaleNum;
        }

        public String getModelUrl() {
            return modelUrl;
        }

        public void setModelUrl(String modelUrl) {
            this.modelUrl = modelUrl;
        }

        public String getMaterialCount() {
            return materialCount;
        }

        public void setMaterialCount(String materialCount) {
            this.materialCount = materialCount;
        }

        public int getActFlag() {
            return actFlag;
        }

        public void setActFlag(int actFlag) {
            this.actFlag = actFlag;
        }
    }
}
