/*
 * List response on top of BaseBean whose entries each hold an id, an optist name, an addTime and
 * an isEvaluate flag, all strings. Entries are Serializable so one can be put in an Intent.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class OptistListBean extends BaseBean {

    private List<EntityList> entityList;

    public List<EntityList> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<EntityList> entityList) {
        this.entityList = entityList;
    }

    /**
     * Non-static, so serializing an entry also writes its enclosing OptistListBean through the
     * implicit outer reference.
     */
    public class EntityList implements Serializable{

        private String id;
        private String optistName;
        private String addTime;

        /**
         * A string flag, so callers compare it as text rather than as a boolean.
         */
        private String isEvaluate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getIsEvaluate() {
            return isEvaluate;
        }

        public void setIsEvaluate(String isEvaluate) {
            this.isEvaluate = isEvaluate;
        }
    }
}
