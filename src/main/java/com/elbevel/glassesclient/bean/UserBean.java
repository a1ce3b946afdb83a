/*
 * Login reply: status fields, two strings and a nested account record with id, phone and
 * first-login flag. The outer class is Serializable through BaseBean and the nested class declares
 * it itself, so the whole object can be stored as one value.
 */
package com.elbevel.glassesclient.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.io.Serializable;

/**
 * 登录返回的用户信息（App_One/CheckLogin），整体缓存在 ACache "userBean"
 */
public class UserBean extends BaseBean {
    /**
     * 问卷状态："0" 未填写问卷
     */
    private String message1;
    /**
     * 账户余额
     */
    private String message2;
    /**
     * A single record despite the list-like name.
     */
    private EntityList entityList;

    public String getMessage1() {
        return message1;
    }

    /**
     * message1 is the only field with a setter. All other values are fixed once the bean is
     * filled.
     */
    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getMessage2() {
        return message2;
    }

    public EntityList getEntityList() {
        return entityList;
    }

    public static class EntityList implements Serializable {
        private String id;
        private String userPhone;
        /**
         * "0" 首次登录
         */
        private String isFirstLogin;

        public String getId() {
            return id;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getIsFirstLogin() {
            return isFirstLogin;
        }
    }
}
