/*
 * Gson target for the nearby-store reply. MapActivity shows entityList in the order received and
 * reads lat, lng and id from each entry for the detail screen.
 */
package com.elbevel.glassesclient.userCenter.bean;

import com.elbevel.glassesclient.base.BaseBean;

import java.util.List;

/**
 * 附近体验店：entityList 按距离由近到远，distance 单位为米
 */
public class ExperienceListBean extends BaseBean {

    private List<EntityList> entityList;

    public List<EntityList> getEntityList() {
        return entityList;
    }

    public class EntityList {
        private String id;
        private String storeName;
        private String address;
        private double lat;
        private double lng;
        /**
         * In metres. MapActivity divides by 1000 for its label, so 2500 is shown as "2.5km".
         */
        private double distance;

        public String getId() {
            return id;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public double getDistance() {
            return distance;
        }
    }
}
