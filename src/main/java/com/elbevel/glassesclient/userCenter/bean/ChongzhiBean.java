/*
 * Gson target for the recharge history reply: BaseBean status and prompt plus a list of entries,
 * each holding an amount and a time as strings exactly as sent.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

/**
 * 充值记录
 */
public class ChongzhiBean extends BaseBean {

    private List<EntityList> entityList;

    public List<EntityList> getEntityList() {
        return entityList;
    }

    public class EntityList {
        private String rechargeMoney;
        private String addTime;

        public String getRechargeMoney() {
            return rechargeMoney;
        }

        public String getAddTime() {
            return addTime;
        }
    }
}
