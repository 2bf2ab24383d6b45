/*
 * Stand-in for the braju format library's Parameters, which no registry serves: the list of
 * values handed to Format.printf.
 */
package com.braju.format;

import java.util.ArrayList;

public class Parameters {

    ArrayList<Object> values = new ArrayList<Object>();

    public Parameters add(int value) {
        values.add(value);
        return this;
    }

    public Parameters add(String value) {
        values.add(value);
        return this;
    }
}
