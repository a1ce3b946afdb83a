/*
 * List response on top of BaseBean whose entries are CollectBean. The field is spelled entitylsit
 * but is reached through getEntityList and setEntityList.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

public class CollectListBean extends BaseBean {

    List<CollectBean> entitylsit;

    public List<CollectBean> getEntityList() {
        return entitylsit;
    }

    public void setEntityList(List<CollectBean> entityList) {
        this.entitylsit = entityList;
    }
}
