/*
 * Gson target for a balance payment reply: BaseBean status and prompt plus message1, the balance
 * left after paying, kept as text.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import com.elbevel.glassesclient.base.BaseBean;

/**
 * 余额支付结果
 */
public class BalancePayBean extends BaseBean {

    private String message1;// 支付后的余额

    public String getMessage1() {
        return message1;
    }
}
