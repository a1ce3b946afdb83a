/*
 * Serializable bean with one string field, package-private so same-package code can set it
 * directly.
 */
package com.elbevel.glassesclient.userCenter.bean;

import java.io.Serializable;

// 这是实现了 Serializable接口的Bean
public class Foo implements Serializable {

    String foo;

    public String getFoo() {
        return foo;
    }

    public void setFoo(String foo) {
        this.foo = foo;
    }
}
