/*
 * Downloads each timetable named in a five-field route list and saves a local text copy. The list
 * uses the same fields as the file argument of ParseSchedules. For each row,
 * RouteSchedule.convertPageToLines fetches the page lines and writeFile stores them in a .wri file
 * in the working directory. writeLine then appends a row to localSched.csv with the same name and
 * layout numbers and a file: URL naming the copy, so that list has the format ParseSchedules
 * reads.
 */
package org.evvitro.crackmunischedules;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class Scrape {
  public static void main(String[] args) {
    new Scrape(args[0]);
  }
    
    public Scrape(String listFile) {
      BufferedWriter fw=null;
      try {
        BufferedReader reader = new BufferedReader(new FileReader(new File(listFile)));
        fw = new BufferedWriter(new FileWriter(new File("localSched.csv")));
        while(true) {
          String line = reader.readLine();
          System.out.println(line);
          // The list ends at end of file or at the first blank line.
          if ((line==null)||(line.equals("")))
            break;
          // A row with a missing or non-numeric field throws out of the loop, so the error is
          // printed and the rows after it are not processed.
          StringTokenizer stk = new StringTokenizer(line,",");
          String name = stk.nextToken(); 
          int mPrefix = Integer.parseInt(stk.nextToken());
          int m1stCol = Integer.parseInt(stk.nextToken());
          int mcolWidth=Integer.parseInt(stk.nextToken());
          String url = stk.nextToken();
          Vector lines = RouteSchedule.convertPageToLines(url);
          String fname = writeFile(name,url,lines);
          if (fname != null) writeLine(fw,fname,name,mPrefix, m1stCol, mcolWidth);
        }
        reader.close();
      } catch (Exception e) { System.out.println(e.toString()); }
        try {
          fw.close();
        } catch (Exception beee){}       
    }
    
    void writeLine(BufferedWriter fw,String fname,String name,int prefix,int m1stCol,int width) {
      String csv=name;
      // Row order is name, prefix, first-column offset, width, URL, with the URL built from a
      // fixed local directory and the saved file's name.
      csv=csv+","+prefix+","+m1stCol+","+width+",";
      csv=csv+"file:///c:/local/";
      
      csv=csv+fname;
      try {
        fw.write(csv);
        fw.newLine();
        System.out.println(csv);
      } catch (Exception fa) {}
      
    }
    
     /**
      * Names the copy from the URL and returns that name, or null on any failure. With a query
      * string the name is route name, "-", query, ".wri"; for example "7" and
      * "...timetable?D=WD&DR=IB" give "7-D=WD&DR=IB.wri". Without one, the name starts 7
      * characters after "manual", with "html" replaced by "wri", so ".../manual/7.html" gives
      * "7.wri". If the page could not be fetched, lines is null and the copy fails here.
      */
     String writeFile(String name, String url,Vector lines) {
      BufferedWriter bw=null;
      String fname="";
      try { 
        int idx = url.indexOf("?");
        if (idx>-1) {
          fname=url.substring(1+idx);
          fname=name+"-"+fname+".wri";
        } else {
          fname=url.substring(7+url.indexOf("manual"));
          fname=fname.replaceAll("html", "wri");
        }
        bw = new BufferedWriter(new FileWriter(new File(fname)));
       
        Enumeration ennum = lines.elements();
        while (ennum.hasMoreElements()) {
          bw.write((String)ennum.nextElement());
          bw.newLine();
        }
      } catch (Exception eee) {
        // A copy that can't be written is reported and left out of the list.
        System.out.println(eee.toString());
        fname = null;
      }
      try {
        bw.close();
      } catch (Exception beee){}
      return fname;
    }
}
