/*
 * Response bean that extends BaseBean with one extra string field, readable through a getter only.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

/**
 * 充值结果查询：message1 充值后的余额
 */
public class RechargeQueryResultBean extends BaseBean {

    private String message1;

    public String getMessage1() {
        return message1;
    }
}
