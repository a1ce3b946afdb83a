/*
 * List response on top of BaseBean whose entries are IssueInvoiceBean, exposed as entityList.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

public class IssueInvoiceListBean extends BaseBean {


    private List<IssueInvoiceBean> entityList;

    public List<IssueInvoiceBean> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<IssueInvoiceBean> entityList) {
        this.entityList = entityList;
    }


}
