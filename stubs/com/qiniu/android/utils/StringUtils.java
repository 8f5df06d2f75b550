// Stand-in for the QiNiu SDK's com.qiniu.android.utils.StringUtils.
package com.qiniu.android.utils;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
