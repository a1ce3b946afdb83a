/*
 * Plain Serializable holder for one system message, with a getter and setter per field and no
 * logic; being Serializable lets it be passed as an Intent or Bundle extra.
 */
package com.elbevel.glassesclient.userCenter.bean;

import java.io.Serializable;

/**
 * 系统消息列表的一条（type 1 问卷修改申请，2 验光师修改申请，3 验光预约）
 */
public class SystemMessageBean implements Serializable {

    /**
     * Not range-checked; setType accepts any int.
     */
    private int type;
    /**
     * Kept as the received text and never parsed into a date here.
     */
    private String addTime;
    private String info;
    /**
     * Int fields default to 0 when no value is set.
     */
    private int delFlag;
    private String optistId;
    private String optistName;
    /**
     * No meaning is attached to this value anywhere in this class.
     */
    private int reserveStatus;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getOptistId() {
        return optistId;
    }

    public void setOptistId(String optistId) {
        this.optistId = optistId;
    }

    public String getOptistName() {
        return optistName;
    }

    public void setOptistName(String optistName) {
        this.optistName = optistName;
    }

    public int getReserveStatus() {
        return reserveStatus;
    }

    public void setReserveStatus(int reserveStatus) {
        this.reserveStatus = reserveStatus;
    }
}
