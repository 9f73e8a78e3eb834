/*
 * Marks a field that ViewUtils.inject fills with the view of the given id; runtime retention lets
 * reflection read it.
 */
package com.vellatec.platform.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注入：ViewUtils.inject 时用 root.findViewById(value) 赋值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();
}
