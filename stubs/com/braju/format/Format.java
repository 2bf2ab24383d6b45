/*
 * Stand-in for the braju format library's Format, which no registry serves: C-style printf to
 * standard output through String.format.
 */
package com.braju.format;

public class Format {

    /** Prints the values in the order they were added. */
    public static void printf(String format, Parameters p) {
        System.out.print(String.format(format, p.values.toArray()));
    }
}
