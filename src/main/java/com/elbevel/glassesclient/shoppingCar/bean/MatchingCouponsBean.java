/*
 * Plain data holder wrapping one EntityList that carries a coupon's id, minimum amount and coupon
 * amount, all kept as strings. It adds only getters and setters to BaseBean.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import com.elbevel.glassesclient.base.BaseBean;

public class MatchingCouponsBean extends BaseBean {
    EntityList entityList;

    public EntityList getEntityList() {
        return entityList;
    }

    public void setEntityList(EntityList entityList) {
        this.entityList = entityList;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing MatchingCouponsBean. Its
     * amounts are strings, so any comparison or arithmetic needs parsing first.
     */
    public class EntityList {
        private String id;
        private String minMoney;
        private String couponMoney;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMinMoney() {
            return minMoney;
        }

        public void setMinMoney(String minMoney) {
            this.minMoney = minMoney;
        }

        public String getCouponMoney() {
            return couponMoney;
        }

        public void setCouponMoney(String couponMoney) {
            this.couponMoney = couponMoney;
        }
    }
}
