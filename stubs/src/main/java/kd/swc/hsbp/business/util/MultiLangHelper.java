/*
 * Stand-in for the salary platform's language helper: the delimiters of the one language.
 */
package kd.swc.hsbp.business.util;

public class MultiLangHelper {

    public static String getMultiLangCommaDelimiter() {
        return "，";
    }

    public static String getMultiLangSlightDelimiter() {
        return "、";
    }
}
