/*
 * Gson target for one experience store: name and address in message1 and message2 and a list of
 * optometrists. Only the per-optometrist selection flag can be changed after parsing.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

/**
 * 体验店：message1 店名，message2 地址，entityList 验光师
 */
public class GetExperienceBean extends BaseBean {

    private String message1;
    private String message2;
    private List<EntityList> entityList;

    public String getMessage1() {
        return message1;
    }

    public String getMessage2() {
        return message2;
    }

    public List<EntityList> getEntityList() {
        return entityList;
    }

    public class EntityList {
        private String id;
        private String optistName;
        /**
         * Defaults to false when the JSON omits it. The setter lets a list screen mark a choice in
         * place.
         */
        private boolean ischeck;

        public String getId() {
            return id;
        }

        public String getOptistName() {
            return optistName;
        }

        public boolean ischeck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
