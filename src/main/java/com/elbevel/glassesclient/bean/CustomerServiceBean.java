/*
 * Reply bean whose only extra field is the array of support IM accounts, read through a getter.
 */
package com.elbevel.glassesclient.bean;

import com.elbevel.glassesclient.base.BaseBean;

/**
 * 客服信息（App_One/GetSupport）
 */
public class CustomerServiceBean extends BaseBean {
    /**
     * 客服的 IM 帐号
     */
    private String[] entityList;

    public String[] getEntityList() {
        return entityList;
    }
}
