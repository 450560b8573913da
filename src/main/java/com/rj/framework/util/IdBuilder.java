/*
 * Collects string ids in insertion order and joins them with commas, either as they are or as
 * quoted SQL literals. Duplicates are kept, and an empty builder yields an empty string.
 */
package com.rj.framework.util;

import java.util.ArrayList;
import java.util.List;

public class IdBuilder {

    private List<String> list = new ArrayList<String>();

    public void add(String id) {
        list.add(id);
    }

    @Override
    public String toString() {
        // A null id is appended as the text null. For example, ids a and b join as a,b.
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder();
        for (String id : list) {
            if (!isFirst) {
                sb.append(",");
            }
            sb.append(id);
            isFirst = false;
        }
        return sb.toString();

    }

    public String toSqlString() {
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder();
        // For example, ids a and O'b give 'a','O''b'. A null id passes through String.valueOf and
        // becomes 'null'.
        for (String id : list) {
            if (!isFirst) {
                sb.append(",");
            }
            // escape embedded quotes so the id stays a single SQL literal
            sb.append("'").append(String.valueOf(id).replace("'", "''")).append("'");
            isFirst = false;
        }
        return sb.toString();

    }

}
