/*
 * Stand-in for the maker's ch.infogrips.util.StringUtil, which cannot be had.
 */
package ch.infogrips.util;

import java.util.Vector;

public class StringUtil {

    /**
     * The comma-separated parts of s, trimmed; "" gives an empty Vector.
     */
    public static Vector toVector(String s) {
        Vector v = new Vector();
        if (s == null || s.trim().length() == 0) {
            return v;
        }
        int start = 0;
        int p;
        while ((p = s.indexOf(',', start)) >= 0) {
            v.addElement(s.substring(start, p).trim());
            start = p + 1;
        }
        v.addElement(s.substring(start).trim());
        return v;
    }
}
