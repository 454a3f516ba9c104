// Stand-in for the host platform: string checks.
package kd.occ.ocbase.common.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True for an object whose text is not empty.
     */
    public static boolean isNotEmpty(Object value) {
        return value != null && !value.toString().isEmpty();
    }
}
