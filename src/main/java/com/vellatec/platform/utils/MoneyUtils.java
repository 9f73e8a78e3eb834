/*
 * Formats the current local date as an eight-digit yyyyMMdd string for day-based checks.
 */
package com.vellatec.platform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 签到等按天计算的辅助方法
 */
public class MoneyUtils {

    /**
     * 今天的日期 "yyyyMMdd"，如 "20240111"
     */
    public static String getCurTimeInt() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
