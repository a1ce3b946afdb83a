/*
 * One selectable filter option. Its name is fixed at construction; the checked flag starts false
 * unless passed in and can be changed later.
 */
package com.elbevel.glassesclient.home.bean;

/**
 * 筛选条件的一个选项（服务器返回的品牌也用它）
 */
public class Condition {

    private String typeName;
    private boolean check;

    public Condition(String typeName) {
        this.typeName = typeName;
    }

    public Condition(String typeName, boolean check) {
        this.typeName = typeName;
        this.check = check;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
