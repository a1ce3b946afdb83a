/*
 * Data holder for a home-page display response. It extends BaseBean with two message strings and a
 * list of entries. Each entry carries an ad photo reference and two goods-type values. All of
 * these are plain fields set and read through accessors.
 */
package com.elbevel.glassesclient.home.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

/*
* 首页-展示活动
* */
public class GetShowListBean extends BaseBean {
    /**
     * Both message fields are free text stored exactly as set. They stay null until their setters
     * run.
     */
    private String message1;
    private String message2;
    private List<EntityList1> entityList1;

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getMessage2() {
        return message2;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public List<EntityList1> getEntityList1() {
        return entityList1;
    }

    public void setEntityList1(List<EntityList1> entityList1) {
        this.entityList1 = entityList1;
    }

    /**
     * A display entry. It is a non-static inner class, so each instance belongs to an enclosing
     * GetShowListBean.
     */
    public class EntityList1 {
        private String actADPhoto;
        private String goodType;
        /**
         * A second goods-type value kept next to goodType. This class neither relates nor checks
         * the two.
         */
        private String goodTypeA;

        public String getActADPhoto() {
            return actADPhoto;
        }

        public void setActADPhoto(String actADPhoto) {
            this.actADPhoto = actADPhoto;
        }

        public String getGoodType() {
            return goodType;
        }

        public void setGoodType(String goodType) {
            this.goodType = goodType;
        }

        public String getGoodTypeA() {
            return goodTypeA;
        }

        public void setGoodTypeA(String goodTypeA) {
            this.goodTypeA = goodTypeA;
        }
    }
}
