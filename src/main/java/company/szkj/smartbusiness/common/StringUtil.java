/*
 * Null-tolerant string helpers: emptiness tests where the text "null" counts as empty, whitespace
 * stripping, truncation with or without a suffix, and checks for Chinese administrative place
 * markers. isEmpty and IsNotEmpty are the gates other methods pass input through, and they differ:
 * IsNotEmpty also rejects "NULL", blank text and empty lists.
 */
package company.szkj.smartbusiness.common;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：字符串工具类
 */
public final class StringUtil {

    public static final String EMPTY_STRING = "";
    public static final String NULL_STRING = "null";

    /**
     * String类型转为int类型的转换器
     *
     * @param str
     * @return
     */
    public static int StringToInt(String str) {
        // Only null and "" map to 0; "null", blanks or other non-numeric text make
        // Integer.parseInt throw NumberFormatException.
        if (str != null && !str.equals("")) {
            return Integer.parseInt(str);
        } else {
            return 0;
        }
    }

    /**
     * 判断是否为空的方法
     */
    public static boolean isEmpty(String str) {
        // The four-letter text "null" counts as empty, but "NULL" and "  " do not.
        return ((str == null) || EMPTY_STRING.equals(str) || NULL_STRING.equals(str));
    }

    /**
     * 判断不为空的方法
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 功能：去掉空格以及去掉特殊格式
     *
     * @param str
     * @return 如str为空则返回空字符串""
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (isNotEmpty(str)) {
            // Every run of whitespace, spaces included, is replaced by nothing, so "a b\n" becomes
            // "ab".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 功能：去掉特格式
     *
     * @param str
     * @return 如str为空则返回空字符串""
     */
    public static String replaceBrBlank(String str) {
        String dest = "";
        if (isNotEmpty(str)) {
            // Unlike replaceBlank, spaces survive; only tabs, carriage returns and line feeds go,
            // so "a b\n" becomes "a b".
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 如果字符串长度不小于n，截取前n-1个字符；为空时原样返回
     *
     * @param str
     * @param n
     * @return
     */
    public static String cutString(String str, int n) {
        // Keeps n-1 characters, not n: "abcdef" with n 4 gives "abc", while "abc" with n 4 is
        // returned whole; empty input, including "null", comes back unchanged.
        if (isEmpty(str) || str.length() < n) {
            return str;
        }
        return str.substring(0, n - 1);
    }

    /**
     * 如果字符串长度不小于n，截取前n-1个字符并追加hintStr
     *
     * @param str
     * @param n
     * @return
     */
    public static String cutString(String str, int n, String hintStr) {
        // Here empty input yields "" instead of itself; "abcdef", 4 and "..." give "abc...".
        if (isEmpty(str)) {
            return "";
        } else if (str.length() < n) {
            return str;
        }
        return str.substring(0, n - 1) + hintStr;
    }

    /**
     * 从字符串中剪切出来省级或市级
     *
     * @param str
     * @return
     */
    public static String getCityFromString(String str) {
        if (str == null || isEmpty(str)) {
            return "";
        }
        // A 省 at index 0 is not taken as a split point; without 省 the text is cut before the first
        // 市, so "A省B市" gives "A" and "B市C区" gives "B".
        if (str.indexOf("省") > 0) {
            str = str.substring(0, str.indexOf("省"));
        } else {
            str = str.substring(0, str.indexOf("市"));
        }
        return str;
    }

    /**
     * 判断字符串中是否包含省级
     *
     * @param str
     * @return
     */
    public static boolean getSimpleCityFromString(String str) {
        if (str == null || isEmpty(str)) {
            return false;
        }
        // Same position rule: true only when 省 appears after index 0.
        if (str.indexOf("省") > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String parseEveryCharNotNull(Object s) {
        // Only the String "null" matches, since equals is called on s; any other object becomes
        // text through + "", so 5 becomes "5".
        if (s == null || s.equals(NULL_STRING)) {
            return EMPTY_STRING;
        } else {
            return s + "";
        }
    }

    public static String parseEveryCharNotNull(Object s, String defaultV) {
        // Same as above but returns defaultV, which may itself be null, for null or "null".
        if (s == null || s.equals(NULL_STRING)) {
            return defaultV;
        } else {
            return s + "";
        }
    }

    public static boolean IsNotEmpty(Object o) {
        if (o == null) {
            return false;
        } else if (o instanceof List) {
            List list = (List) o;
            if (list.size() < 1)
                return false;
        }
        // Blank text like "  " is rejected through trim, besides "", "null" and "NULL".
        return !(o.equals("") || o.equals("null") || o.equals("NULL") || o.toString().trim().equals(""));

    }

    /***
     * 功能描述：截取字符串
     *
     * @param str
     * @param subNum
     * @return java.lang.String
     */
    public static String cutStringByLength(String str, int subNum) {
        // Keeps at most subNum characters, exactly subNum rather than cutString's n-1, and turns
        // empty-looking input into "".
        if (IsNotEmpty(str)) {
            if (str.length() > subNum) {
                str = str.substring(0, subNum);
            }
        } else {
            str = "";
        }
        return str;
    }

    /***
     * 功能描述：截取字符串(超出长度时追加后缀)
     *
     * @param str
     * @param subNum
     * @return java.lang.String
     */
    public static String cutStringByLengthWithSuffix(String str, int subNum, String replaceStr) {
        if (IsNotEmpty(str)) {
            if (str.length() > subNum) {
                // The suffix is added only when text was cut: "abcdef", 3, "…" gives "abc…", while
                // "abc" stays as is.
                str = str.substring(0, subNum) + replaceStr;
            }
        } else {
            str = "";
        }
        return str;
    }

    public static boolean isAddress(String adress) {
        // True when any one listed marker appears anywhere, so a single 路 is enough.
        return IsNotEmpty(adress) &&
                (adress.contains("省") || adress.contains("市") || adress.contains("县") || adress.contains("区")
                        || adress.contains("镇") || adress.contains("街") || adress.contains("乡") || adress.contains("路"));
    }

}
