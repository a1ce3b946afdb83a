/*
 * Gson target for the address reply. On top of BaseBean's status and prompt, it carries the list
 * of addresses plus a balance string and a single coupon entry, which AddressActivity does not
 * read. EntityList is Serializable so a chosen address can move between screens as an Intent
 * extra.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址列表；下单时另带最优优惠券和余额
 */
public class AddressBean extends BaseBean {

    private String message1;// 余额
    /**
     * Stays null when the reply lacks the key; AddressActivity reads it only after status 1.
     */
    private List<EntityList> entityList;
    private EntityList2 entityList2;// 优惠券

    public String getMessage1() {
        return message1;
    }

    public List<EntityList> getEntityList() {
        return entityList;
    }

    public EntityList2 getEntityList2() {
        return entityList2;
    }

    /**
     * Serializable because AddressActivity returns it and AddAddressActivity reads it through
     * Intent extras. Every field, phone and id included, is kept as text exactly as sent.
     */
    public class EntityList implements Serializable {
        private String id;
        private String userName;
        private String contactPhone;
        private String mapAddress;
        private String addressDetails;
        private String delFlag;// "1" 默认地址

        public String getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getMapAddress() {
            return mapAddress;
        }

        public String getAddressDetails() {
            return addressDetails;
        }

        public String getDelFlag() {
            return delFlag;
        }

        /**
         * The only setter in the class, so the default-address marker is the one value that code
         * can change in place after parsing.
         */
        public void setDelFlag(String delFlag) {
            this.delFlag = delFlag;
        }
    }

    public class EntityList2 {
        private String id;
        private String couponName;

        public String getId() {
            return id;
        }

        public String getCouponName() {
            return couponName;
        }
    }
}
