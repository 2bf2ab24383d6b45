/*
 * Batch-parses a rotation file. The first comma-separated field of each line is taken as a route
 * URL. Each URL becomes a MuniRouteSchedule in file order, and its text is written to runcuts.csv
 * and echoed to the console. The constructor runs reading then processing, and main runs it only
 * when given exactly one argument.
 */
package org.evvitro.crackmunischedules;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a rotation file of route schedule URLs and writes the parsed
 * run cuts of every route to runcuts.csv.
 */
public class RunCuts {
  
  public static void main(String[] args) {
    if (args.length==1)
      new RunCuts(args);
    else
      System.out.println("Usage: java -jar RunCuts.jar [rotation file]");
  }
  
  /**
   * Contructs the RunCuts object
   * 
   * @param args
   * Sole argument is a rotation file, a list of routes to parse
   */
  public RunCuts(String[] args) {
    String rotationFileName = args[0];
    Vector listOfRoutes = getRoutesFromRotationFile(rotationFileName);
    processRoutes(listOfRoutes);
  }

  void processRoutes(Vector listOfRoutes) {
    BufferedWriter bw=null;
    try {
      bw = new BufferedWriter(new FileWriter(new File("runcuts.csv")));
      Enumeration routes = listOfRoutes.elements();
      while(routes.hasMoreElements()) {
        MuniRouteSchedule rs = new MuniRouteSchedule(routes.nextElement());
        bw.write(""+rs);
        bw.newLine();
        System.out.println(rs);
      }
    } catch (IOException ioe) {
      System.out.println(ioe.toString());
    }
     try {
       bw.close();
     } catch (Exception e) {}
   }

  Vector getRoutesFromRotationFile(String filename) {
    Vector routes = new Vector();
    BufferedReader br;
    try {
      br = new BufferedReader( new FileReader (new File(filename)));
      while (true) {
        String line=br.readLine();
        if (line==null) {
          br.close();
          return routes;
        }
        // A blank line has no token, so nextToken throws; the outer catch prints the error and
        // returns the routes read before it.
        StringTokenizer stkn = new StringTokenizer(line,",");
        String url = stkn.nextToken();
        routes.add(url);
      }
    } catch (Exception e) {     
     System.out.println(e.toString());
    }
    return routes;
    
  }
  
}
