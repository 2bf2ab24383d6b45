/*
 * Stand-in for the common library's ResourceUtil, which no registry serves: loads a named
 * properties bundle from the class path and reads typed values from it.
 */
package com.pb.common.util;

import java.util.ResourceBundle;

public class ResourceUtil {

    /** Loads name.properties from the class path; throws MissingResourceException if absent. */
    public static ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name);
    }

    public static String getProperty(ResourceBundle rb, String key) {
        return rb.getString(key).trim();
    }

    public static int getIntegerProperty(ResourceBundle rb, String key) {
        return Integer.parseInt(getProperty(rb, key));
    }

    public static double getDoubleProperty(ResourceBundle rb, String key) {
        return Double.parseDouble(getProperty(rb, key));
    }

    /** Splits a comma-separated value into trimmed strings. */
    public static String[] getArray(ResourceBundle rb, String key) {
        String[] values = getProperty(rb, key).split(",");
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }
}
