/*
 * Pairs one frame and one lens CartGoodsBean into a Serializable value; either may be null, and
 * Java serialization needs both field types to be serializable.
 */
package com.elbevel.glassesclient.shoppingCar.bean;

import java.io.Serializable;

public class RelationBean implements Serializable {

    private CartGoodsBean frame;
    private CartGoodsBean lens;

    public CartGoodsBean getFrame() {
        return frame;
    }

    public void setFrame(CartGoodsBean frame) {
        this.frame = frame;
    }

    public CartGoodsBean getLens() {
        return lens;
    }

    public void setLens(CartGoodsBean lens) {
        this.lens = lens;
    }
}
