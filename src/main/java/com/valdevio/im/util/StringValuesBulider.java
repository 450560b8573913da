/*
 * An ArrayList of strings that joins its non-null, non-empty entries with a divider.
 */
package com.valdevio.im.util;

import java.util.ArrayList;
import java.util.Iterator;

public class StringValuesBulider extends ArrayList<String> {

    public String toString(String divide){
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> it = this.iterator();it.hasNext();) {
            String s = it.next();
            if(s != null && !s.isEmpty()){
                sb.append(s).append(divide);
            }
        }
        // Removes the trailing divider: ["a", null, "", "b"] with "," gives "a,b", and a list with
        // no kept entries gives "".
        if(sb.length() > 0){
            sb.delete(sb.length() - divide.length(), sb.length());
        }
        return sb.toString();
    }
}
