/*
 * Marks a method that takes one View so that ViewUtils.inject calls it when any of the listed view
 * ids is clicked.
 */
package com.vellatec.platform.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击绑定：方法带一个 View 参数，绑定到 value 中每个存在的 id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
