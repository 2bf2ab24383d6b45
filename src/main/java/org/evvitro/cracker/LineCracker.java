/*
 * Reads a transit line file named by the first argument and writes each line back out in a
 * reformatted text form. process receives one line at a time and splits it into tokens. A NAME=
 * line opens a new TransitRoute, and key=value tokens fill that route's items table. Once an N=
 * token appears, every later token on that line and on following lines is taken as a node until
 * the next NAME= line. After all input is read, each collected route is printed with toString to
 * the output file and with csv to standard output.
 */
package org.evvitro.cracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Cracks transit line files into text
 */
public class LineCracker {

  /**
   * Tokens seen before the first NAME= line are stored in this initial route, which is never added
   * to routes and so is never printed.
   */
  TransitRoute route = new TransitRoute();
  Vector routes = new Vector();
  boolean inNodeSection = false;
  String fname = "";
  String outfile = "";
  /**
   * Offset added to positive node numbers and subtracted from negative ones in
   * TransitRoute.toString; at 0 every node number passes through unchanged.
   */
  int NODESCALE = 0;

  /**
   * The first eight entries are header keys and the last five are frequencies; toString relies on
   * this split through fields.length-5.
   */
  public String[] fields = {
                      "LINE NAME", "RUNTIME", "ONEWAY", "ALLSTOPS", "MODE", "OWNER",
                      "XYSPEED", "TIMEFAC", "FREQ[1]", "FREQ[2]", "FREQ[3]", "FREQ[4]",
                      "FREQ[5]"
                      };


  public static void main(String[] args) {
    new LineCracker(args);
  }

  public LineCracker(String[] args) {
    fname = args[0];

    try {
      BufferedReader lines = new BufferedReader(new FileReader(fname));
      // Output goes beside the input, with a .tpl extension in any case swapped for .lin; any
      // other name gets .lin added, so the input is never overwritten.
      outfile = fname.replaceAll("(?i)\\.tpl$", "") + ".lin";
      PrintWriter pOut = new PrintWriter (new BufferedWriter
                                (new FileWriter(outfile)));
      String line = "";

      while (line != null) {
        line = lines.readLine();
        if (line == null) break;
        // Lines starting with a semicolon are treated as comments and skipped.
        if (line.startsWith(";")) {
          continue;
        }
        process(line);
      }
      lines.close();

      for (int i = 0; i < routes.size(); i++) {
        TransitRoute tr = (TransitRoute) routes.elementAt(i);
        pOut.println(tr);
        System.out.println(tr.csv());
      }

     pOut.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  void process(String line) {
    if (line.contains("NAME=")) {
      route = new TransitRoute();
      routes.add(route);
      inNodeSection = false;
    }

    // Splitting on both comma and space turns "LINE NAME=X" into "LINE", which is skipped for
    // lacking '=', and "NAME=X", which is renamed to LINE NAME below.
    StringTokenizer stn = new StringTokenizer(line, ", ");
    while (stn.hasMoreTokens()) {
      String token = stn.nextToken();

      // An N= token both switches into the node list and may carry the first node, so only the
      // text after '=' is kept; "N=101" adds node 101, while a bare "N=" adds nothing.
      if (token.indexOf("N=") > -1) {
        inNodeSection = true;
        token = token.substring(token.indexOf("=")+1);
      }

      int eq = token.indexOf("=");

      if (eq < 0 && !inNodeSection) continue;

      if (inNodeSection) {
        if (!token.trim().equals("")) {
          route.nodes.add(token.trim());
        }
        continue;
      }

      // Keys are uppercased to match the fields table, so "mode=3" is stored under MODE.
      String thing = token.substring(0,eq).trim().toUpperCase();
      String value = token.substring(eq+1).trim();

      if (thing == null || value == null) continue;
      if (thing.equals("NAME")) thing = "LINE NAME";
      route.items.put(thing, value);
    }
  }

  /**
   * A TransitRoute is a line taken from a .TPL file.
   */
  class TransitRoute {

    /**
     * Field values keyed by uppercase name; the five frequencies start at "0" so they print even
     * when the file omits them.
     */
    Hashtable items = new Hashtable();
    Vector nodes = new Vector();

    public TransitRoute() {
      items.put("FREQ[1]","0");
      items.put("FREQ[2]","0");
      items.put("FREQ[3]","0");
      items.put("FREQ[4]","0");
      items.put("FREQ[5]","0");
    }

    /**
     * Builds one comma-separated row: the output file name, then the thirteen fields in order. A
     * field never set prints as null, and the leading comma is dropped at the end.
     */
    public String csv() {
      String result = "," + outfile;
      for (int i = 0; i < fields.length; i ++) {
        String thing = (String) items.get(fields[i]);
        result += ","+thing;
      }

      return result.substring(1);
    }

    public String toString() {
      String result = "";
      for (int i = 0; i < fields.length-5; i ++) {
        String thing = (String) items.get(fields[i]);
        if (thing != null && !thing.trim().equals(""))
          result += ", " + fields[i] + "=" + thing;
      }

      result += ",\r\n\t";

      // Frequencies go on their own line, each followed by ", ".
      for (int i = fields.length-5; i < fields.length; i++) {
        if (items.get(fields[i]) != null)
          result += fields[i] + "=" + items.get(fields[i]);
        result += ", ";
      }

      boolean needNodeTag = false;
      String nodelist = "N=";
      String item = "";
      // Nodes are joined with spaces, and a line break goes before the 10th, 20th and later nodes,
      // so the first line holds N= and nine nodes. A token that is not an integer, such as "RT=5",
      // is copied as is, and the next numeric node gets a fresh "N=", giving "RT=5 N=102".
      for (int n = 0; n < nodes.size(); n++) {
        if (n % 10 == 9) nodelist += ",\r\n\t";
        String nodetext = (String) nodes.elementAt(n);
        try {
          int nodeval = Integer.parseInt(nodetext);
          nodeval = (nodeval > 0 ? NODESCALE : -1 * NODESCALE) + nodeval;
          item = "" + nodeval;
          if (needNodeTag) {
            nodelist += "N=";
            needNodeTag = false;
          }

        } catch (NumberFormatException nfe) {
          item = nodetext;
          needNodeTag = true;
        }

        nodelist += item + " ";
      }

      nodelist = nodelist.trim();
      result += "\r\n\t" + nodelist + "\r\n";

      // Drops the ", " placed before the first header field.
      return result.substring(2);
    }
  }
}
