/*
 * Stand-in for the salary platform's object utilities.
 */
package kd.swc.hsbp.common.util;

public class SWCObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
