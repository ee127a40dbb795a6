/*
 * Linear search of an array using equals, in which a null element matches a null value; a null
 * array contains nothing.
 */
package app.sylanor.base.util;

public class ArrayUtils {
    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object o : array) {
            if (o == null ? value == null : o.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
