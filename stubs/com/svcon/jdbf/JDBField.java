/*
 * Stand-in for the jdbf library's JDBField, which no registry serves: one field of a DBF file.
 */
package com.svcon.jdbf;

public class JDBField {

    private String name;

    JDBField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
