/*
 * Groups filter options under one title. The list is kept by reference, so checking an option
 * through it changes the same Condition objects the caller holds.
 */
package com.elbevel.glassesclient.home.bean;

import java.util.List;

/**
 * 筛选条件的一组：标题和选项
 */
public class ConditionListItem {

    private String title;
    private List<Condition> list;

    public ConditionListItem(String title, List<Condition> list) {
        this.title = title;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public List<Condition> getList() {
        return list;
    }
}
