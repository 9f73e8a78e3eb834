/*
 * Forwards IsNotEmpty unchanged to StringUtil, so both give the same answer.
 */
package com.vellatec.platform.utils;

import company.szkj.smartbusiness.common.StringUtil;

/**
 * 字符串判断
 */
public class StringOperationUtil {

    /**
     * 同 StringUtil.IsNotEmpty：null、""、"null"、"NULL"、空白串、空 List 都算空
     */
    public static boolean IsNotEmpty(Object o) {
        return StringUtil.IsNotEmpty(o);
    }
}
