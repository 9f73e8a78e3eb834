/*
 * Reads a string-array resource into a list.
 */
package com.vellatec.platform.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资源数组读取
 */
public class AttrsUtils {

    /**
     * string-array 资源转为 List
     */
    public static List<String> getListFormArray(Context context, int arrayId) {
        // Arrays.asList has a fixed size, so it is copied into an ArrayList that callers can add
        // to or remove from.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayId)));
    }
}
