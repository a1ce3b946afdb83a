/*
 * Counts per order state, held in message1 to message5 in the order the class comment lists them.
 * A count that is never set stays 0.
 */
package com.elbevel.glassesclient.bean;

import com.elbevel.glassesclient.base.BaseBean;

/**
 * 订单提示信息：待付款、待发货、待收货、待评价、退货的数量
 */
public class OrderPromptBean extends BaseBean {

    private int message1;
    private int message2;
    private int message3;
    private int message4;
    private int message5;

    public int getMessage1() {
        return message1;
    }

    public int getMessage2() {
        return message2;
    }

    public int getMessage3() {
        return message3;
    }

    public int getMessage4() {
        return message4;
    }

    public int getMessage5() {
        return message5;
    }
}
