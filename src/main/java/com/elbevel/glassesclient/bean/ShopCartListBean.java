/*
 * Cart reply: the shared status fields plus the list of cart goods, read through a getter.
 */
package com.elbevel.glassesclient.bean;

import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;

import java.util.List;

/**
 * 购物车列表
 */
public class ShopCartListBean extends BaseBean {

    private List<CartGoodsBean> entityList;

    public List<CartGoodsBean> getEntityList() {
        return entityList;
    }
}
