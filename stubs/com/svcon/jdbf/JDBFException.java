/*
 * Stand-in for the jdbf library's JDBFException, which no registry serves: the checked exception
 * the DBF reader declares.
 */
package com.svcon.jdbf;

public class JDBFException extends Exception {

    private static final long serialVersionUID = 1L;

    public JDBFException(Throwable cause) {
        super(cause);
    }
}
