/*
 * Static helper that joins two object arrays into a new one, treating a null array as empty.
 */
package com.rj.framework.util;

public class ArrayUtils {

    public static Object[] concat(Object[] a, Object[] b) {
        int count = 0;
        if (a != null) {
            count += a.length;
        }
        if (b != null) {
            count += b.length;
        }
        Object[] c = new Object[count];
        if (a != null) {
            System.arraycopy(a, 0, c, 0, a.length);
        }
        if (b != null) {
            // When a is null, b is copied from index 0. For example, a of length 2 and b of length
            // 3 put b at indices 2 to 4 of a 5-slot array.
            System.arraycopy(b, 0, c, a == null ? 0 : a.length, b.length);
        }
        return c;
    }

}
