/*
 * Serializable order result wrapping one Open object. Open holds the order id, total price and
 * total item count as strings. Because Open is an inner class, its implicit reference to the
 * enclosing OrderResult is serialized along with it; OrderResult is also Serializable, so the pair
 * can be written together.
 */
package com.elbevel.glassesclient.userCenter.bean;

import java.io.Serializable;

public class OrderResult  implements Serializable {

    private Open open;

    public Open getOpen() {
        return open;
    }

    public void setOpen(Open open) {
        this.open = open;
    }

    public class Open  implements Serializable {

        private String id;
        private String goodTotalPrice;
        private String goodTotalNum;

        public String getGoodTotalNum() {
            return goodTotalNum;
        }

        public void setGoodTotalNum(String goodTotalNum) {
            this.goodTotalNum = goodTotalNum;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGoodTotalPrice() {
            return goodTotalPrice;
        }

        public void setGoodTotalPrice(String goodTotalPrice) {
            this.goodTotalPrice = goodTotalPrice;
        }
    }
}
