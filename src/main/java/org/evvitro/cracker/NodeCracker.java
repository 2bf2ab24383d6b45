/*
 * Builds a node-to-street correspondence spreadsheet from a DBF table. main stores the input and
 * output paths in static fields, which the constructor needs before it runs. The constructor opens
 * the output workbook, and readDBFs then collects, for every node id found in a record's first two
 * columns, the distinct values of column 15. writeFile sorts the nodes numerically and writes one
 * row per node. Records whose column 12 is "6" are skipped.
 */
package org.evvitro.cracker;

import com.svcon.jdbf.DBFReader;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 *   Figures out node/street correspondence files
 */
public class NodeCracker {
  static String infile;
  static String outfile;

  Hashtable nodes = new Hashtable();

  WritableWorkbook wb = null;

  public static void main(String[] args) {
    if (args.length != 2) {
      System.err.println("Usage:  NodeCracker infile outfile");
      System.exit(2);
    }
    infile = args[0];
    outfile = args[1];
    new NodeCracker();
  }

  public NodeCracker() {
    try {
      // The workbook is created before any reading, so an output file that can't be written stops
      // the program before the DBF is scanned.
      wb = Workbook.createWorkbook(new File(outfile));
    } catch (Exception e) {
      System.err.println("Can't write file - is it open?");
      System.exit(2);
    }
    System.err.println("Reading DBF file");
    readDBFs();
    System.err.println("Writing correspondence file");
    writeFile();
  }

  public void readDBFs() {
    DBFReader dbf = null;
    try {
      dbf = new DBFReader(infile);
      while (dbf.hasNextRecord()) {
        Object[] fields = dbf.nextRecord();
        if (fields[12].toString().equals("6")) continue;
        // Both ids of a record get the same street value, so a node touched by several records
        // collects each distinct street once.
        String fromId = fields[0].toString();
        Node n = (Node) nodes.get(fromId);
        if (null == n) {
          n = new Node(fromId);
          nodes.put(fromId, n);
        }
        n.addStreet(fields[15]);

        String toId = fields[1].toString();
        n = (Node) nodes.get(toId);
        if (null == n) {
          n = new Node(toId);
          nodes.put(toId, n);
        }
        n.addStreet(fields[15]);
      }
      dbf.close();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(2);
    }
  }

  public void writeFile() {
    int line = 0;
    try {
      WritableSheet sheet = wb.createSheet("equiv", 0);

      Vector c = new Vector(nodes.values());
      // Sorting uses Node.compareTo, which parses ids as integers, so node "10" follows "9" rather
      // than "1".
      Collections.sort(c);
      Enumeration ennum = c.elements();
      while (ennum.hasMoreElements()) {
        Node n = (Node) ennum.nextElement();
        // Nodes whose street text is empty or one character long get no row; rows stay contiguous
        // because line advances only on a write.
        if (n.toString().length() > 1) {
          sheet.addCell(new Label(0,line, n.node));
          sheet.addCell(new Label(1, line,n.toString()));
          line++;
        }
      }
      wb.write();
      wb.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


    class Node implements Comparable {
        String node;
        Hashtable streets = new Hashtable();

        public int compareTo(Object other) {
          int thisId = Integer.parseInt(node);
          int otherId = Integer.parseInt(((Node) other).node);
          if (thisId == otherId) return 0;
          return thisId < otherId ? -1 : 1;
        }

        public Node(String node) {
          this.node = node;
        }

        public void addStreet(Object st) {
          // A duplicate street is ignored because each street value is its own key.
          if (null == streets.get(st)) streets.put(st, st);
        }

        public String toString() {
          StringBuffer sb = new StringBuffer();
          // Streets come out in the hash table's enumeration order, not in the order added, and
          // are joined by "/"; a blank street becomes "" after capitalizing and is left out.
          Enumeration ennum = streets.elements();
          while (ennum.hasMoreElements()) {
                String street = stringToWordCaps(ennum.nextElement().toString());
                if (street.length() > 0)
                        sb.append("/" + street);
          }
          if (sb.length() == 0) return "";
          return sb.substring(1);
        }
    }

        /**
         * Lowercases each whitespace-separated word, capitalizes its first letter and joins the
         * words with single spaces, so "MARKET  ST" becomes "Market St"; input with no words
         * returns "".
         */
        public static String stringToWordCaps(String s) {
            StringTokenizer st = new StringTokenizer(s);
            String capsword = "";
            String word = "";

            while (st.hasMoreTokens()) {
                word = st.nextToken().toLowerCase();
                capsword += " " + word.substring(0, 1).toUpperCase() + word.substring(1);
            }
            // Removes the space placed before the first word.
            if (capsword.length() > 1) capsword = capsword.substring(1);
            return capsword;
        }

}
