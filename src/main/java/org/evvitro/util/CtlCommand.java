/*
 * Splits one control-file line into a lower-cased keyword and its remaining tokens, and sets type
 * from the keyword together with the argument count. Both constructors parse immediately, so
 * callers read type and fields straight after construction.
 */
package org.evvitro.util;

import java.util.StringTokenizer;
import java.util.Vector;

public class CtlCommand
{
	public String      key = "";
	public String      defaultDelimiters = " \t\n";
	public Vector      fields  = new Vector();
	public int         type = UNKNOWN;

	public static int  UNKNOWN = 0;
	public static int  DBF = 1;
	public static int  LINK = 2;
	public static int  EQUIV = 3;
	public static int  DIST = 4;
	public static int  DISTNAME = 5;

      // ---------- constructor(String line, String delimiters ) ---------
	public CtlCommand(String line, String delimiters ) {
        crackLine(line, delimiters);
	}

      // ---------- constructor(String line) ---------
	public CtlCommand(String line) {
        crackLine(line, this.defaultDelimiters);
	}


      // ---------- crackLine(String line, String delim) ---------
	void crackLine(String line, String delim) {
        StringTokenizer stk = new StringTokenizer( line, delim );
        int numFields = stk.countTokens();

        if (numFields > 0) {
            // The lower-cased keyword goes into a local variable, so the public key field keeps
            // its empty default.
            String key = stk.nextToken().toLowerCase();
            while (stk.hasMoreTokens()) {
                this.fields.add(stk.nextToken());
            }
            // The argument count must match exactly: dist with one argument is DIST, with two it
            // is DISTNAME, and any other combination, or a blank line, leaves UNKNOWN.
            if (key.equals("dbf") && (fields.size() == 1)) {
                type = DBF;
            }
            if (key.equals("link") && (fields.size() == 2)) {
                type = LINK;
            }
            if (key.equals("equiv") && (fields.size() == 1)) {
                type = EQUIV;
            }
            if (key.equals("dist") && (fields.size() == 1)) {
                type = DIST;
            }
            if (key.equals("dist") && (fields.size() == 2)) {
                type = DISTNAME;
            }
        }
    }
}
