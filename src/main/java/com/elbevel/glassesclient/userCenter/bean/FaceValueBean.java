/*
 * Gson target for the list of recharge amounts, each kept as a string.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

/**
 * 充值面值
 */
public class FaceValueBean extends BaseBean {

    /**
     * The field name is plural, unlike entityList in the other beans. Gson matches by field name,
     * so the reply must use the key "entityLists" or this stays null.
     */
    private List<EntityList> entityLists;

    public List<EntityList> getEntityLists() {
        return entityLists;
    }

    public class EntityList {
        private String rechargeMoney;

        public String getRechargeMoney() {
            return rechargeMoney;
        }
    }
}
