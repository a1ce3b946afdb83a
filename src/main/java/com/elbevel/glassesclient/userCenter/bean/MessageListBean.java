/*
 * Message response on top of BaseBean with three groups of records, each holding an optist name
 * and an addTime string. entityList1 is one object with an int delFlag. entityList2 is a list
 * whose items also carry optistId. entityList3 is a list whose items carry an int reserveStatus.
 * The int fields are primitives, so a missing value reads as 0 rather than null. All three inner
 * types are non-static, so building them by hand needs a MessageListBean instance.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

public class MessageListBean extends BaseBean {


    /**
     * Despite its name this is one object, not a list.
     */
    private EntityList1 entityList1;
    private List<EntityList2> entityList2;
    private List<EntityList3> entityList3;

    public EntityList1 getEntityList1() {
        return entityList1;
    }

    public void setEntityList1(EntityList1 entityList1) {
        this.entityList1 = entityList1;
    }

    public List<EntityList2> getEntityList2() {
        return entityList2;
    }

    public void setEntityList2(List<EntityList2> entityList2) {
        this.entityList2 = entityList2;
    }

    public List<EntityList3> getEntityList3() {
        return entityList3;
    }

    public void setEntityList3(List<EntityList3> entityList3) {
        this.entityList3 = entityList3;
    }

    /**
     * Single record carrying a numeric delFlag next to name and time.
     */
    public class EntityList1 {

        private String optistName;
        private int delFlag;
        private String addTime;

        public String getOptistName() {
            return optistName;
        }

        public void setOptistName(String optistName) {
            this.optistName = optistName;
        }

        public int getDelFlag() {
            return delFlag;
        }

        public void setDelFlag(int delFlag) {
            this.delFlag = delFlag;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }
    }

    /**
     * List item that adds optistId to the name and time.
     */
    public class EntityList2 {

        private String optistId;
        private String optistName;
        private String addTime;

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

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }
    }

    /**
     * List item that adds a numeric reserveStatus; getter order differs from field order, but the
     * data is the same.
     */
    public class EntityList3 {

        private String optistName;
        private String addTime;
        private int reserveStatus;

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

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }
    }
}
