/*
 * Gson target for the eye test reply. Every measurement is a string, so values such as "-2.00"
 * keep their sign and decimals exactly as sent, and OptometristInfoActivity joins them into text
 * without parsing.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

/**
 * 个人验光数据：右眼、左眼的球镜、柱镜、轴位，瞳距，验光时间
 */
public class OptometryBean extends BaseBean {

    /**
     * A single object, not a list as in the other beans. If the reply held a JSON array under this
     * key, Gson would fail to parse it.
     */
    private EntityList entityList;

    public EntityList getEntityList() {
        return entityList;
    }

    public class EntityList {
        private String rightSph;
        private String rightCyl;
        private String rightAxis;
        private String leftSph;
        private String leftCyl;
        private String leftAxis;
        private String pd;
        private String addTime;

        public String getRightSph() {
            return rightSph;
        }

        public String getRightCyl() {
            return rightCyl;
        }

        public String getRightAxis() {
            return rightAxis;
        }

        public String getLeftSph() {
            return leftSph;
        }

        public String getLeftCyl() {
            return leftCyl;
        }

        public String getLeftAxis() {
            return leftAxis;
        }

        public String getPd() {
            return pd;
        }

        public String getAddTime() {
            return addTime;
        }
    }
}
