/*
 * Coupon list response on top of BaseBean. entityList1 holds the coupons, each with a name, a
 * minimum spend and a discount amount. All three values are strings, so comparing or adding them
 * needs parsing by the caller.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

/**
 * 优惠券
 */

public class CouponBean extends BaseBean {


    private List<EntityList1> entityList1;

    public List<EntityList1> getEntityList1() {
        return entityList1;
    }

    public void setEntityList1(List<EntityList1> entityList1) {
        this.entityList1 = entityList1;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing CouponBean instance.
     */
    public class EntityList1 {

        private String couponName;
        private String minMoney;
        private String couponMoney;

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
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
