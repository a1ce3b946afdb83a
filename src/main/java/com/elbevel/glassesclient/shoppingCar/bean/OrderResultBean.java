/*
 * Gson target for the order-submission reply: BaseBean status and prompt plus six string slots
 * whose meanings are listed in the class comment. It has getters only, so any slot missing from
 * the JSON reads as null.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import com.elbevel.glassesclient.base.BaseBean;

/**
 * 提交订单结果：message1 订单号，message2~5 支付宝下单信息，message6 订单id
 */
public class OrderResultBean extends BaseBean {

    private String message1;
    private String message2;
    private String message3;
    private String message4;
    private String message5;
    private String message6;

    public String getMessage1() {
        return message1;
    }

    public String getMessage2() {
        return message2;
    }

    public String getMessage3() {
        return message3;
    }

    public String getMessage4() {
        return message4;
    }

    public String getMessage5() {
        return message5;
    }

    public String getMessage6() {
        return message6;
    }
}
