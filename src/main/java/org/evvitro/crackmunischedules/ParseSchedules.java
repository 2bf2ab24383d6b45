/*
 * Turns the timetable site into run-cut CSV in two passes, chosen by the argument count. With no
 * arguments it crawls the start page with getLinks and getRoutesFromStartPage and writes one row
 * per direction/day timetable page to scheds.csv. With a file argument it reads rows in that same
 * five-field form and builds a RouteSchedule for each. It then appends each schedule's text to
 * runcuts.csv. getLinks fetches pages through getReader, which reads either an http: URL or a
 * local file path.
 */
package org.evvitro.crackmunischedules;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class ParseSchedules {
  /**
   * Start page; its anchors lead to one page per route, and those pages link to the individual
   * timetables.
   */
  static String startURL = "http://www.transitinfo.org/cgi-bin/muni/timetable";
  public ParseSchedules(String[] args) {
    BufferedWriter fw=null;
    BufferedWriter sch=null;
    if (args.length==0) {
      try {
        // If scheds.csv can't be created the constructor returns before any page is fetched.
        sch = new BufferedWriter(new FileWriter(new File("scheds.csv")));
      } catch (Exception io) {
         return;
      }
      Vector routes = getRoutesFromStartPage(startURL);
      Enumeration ennum=routes.elements();
      try {
        while(ennum.hasMoreElements()) {
          Link routeLink = (Link)ennum.nextElement();
          // The three -1 fields are prefix length, first-column offset and column width;
          // RouteSchedule reads -1 as "not given" and then measures the layout from the page
          // itself.
          sch.write(routeLink.text+",-1,-1,-1,"+routeLink.href);
          sch.newLine();
        }
      } catch (IOException ioe) {}
      try {
        sch.close();
      } catch (Exception ee) {}
    } else {
      try {
        fw = new BufferedWriter(new FileWriter(new File("runcuts.csv")));
        BufferedReader reader = new BufferedReader(new FileReader(new File(args[0])));
        while(true) {
          String line = reader.readLine();
          System.out.println(line);
          // Input ends at end of file or at the first blank line, so any rows after a blank line
          // are never read.
          if ((line==null)||(line.equals("")))
             break;
          // StringTokenizer skips empty fields, so an empty field shifts the rest. A row with a
          // missing field or a non-number, or whose page fails, is reported and skipped; the rows
          // after it are still read.
          try {
            StringTokenizer stk = new StringTokenizer(line,",");
            String name = stk.nextToken(); 
            // Field order is name, prefix length, first-column offset, column width, URL, which is
            // the same order the no-argument pass writes, so a scheds.csv can be passed back in
            // here.
            int mPrefix = Integer.parseInt(stk.nextToken());
            int m1stCol = Integer.parseInt(stk.nextToken());
            int mcolWidth=Integer.parseInt(stk.nextToken());
            String url = stk.nextToken();
            RouteSchedule rs = new RouteSchedule(new Link(url,name),mPrefix,m1stCol,mcolWidth);
            // A route with no run cuts prints as an "err,route,url" row, so it is echoed to the
            // console as well as written.
            if (rs.runCuts.size()==0) {
               System.out.println(rs);
            }
            // toString ends every run-cut row with "\n", and newLine then adds one more, so routes
            // in runcuts.csv are separated by an empty line.
            fw.write(""+rs);
            fw.newLine();
          } catch (Exception e) { System.out.println(e.toString()); }
        }
        reader.close();
      } catch (Exception e) { System.out.println(e.toString()); }
      try {
        fw.close();
      } catch (Exception ee){}
    }
  }

  /**
   * Two-level crawl of the site. Each labelled start-page link is fetched as a route page, and
   * only links on it whose href contains both "timetable" and "&DR=" are kept. Each kept link
   * becomes a Link with the absolute URL and the parent link's text as its route label, and is
   * also echoed in the scheds.csv row format.
   */
  Vector getRoutesFromStartPage(String url) {      
    Vector biglist = new Vector();      
    System.out.println("Getting list of lines...");
    Vector routes = getLinks(url);
    for (int i=0; i<routes.size(); i++) {
       Link lnk = (Link) routes.elementAt(i);
       if (lnk.text==null) continue;
       // The hrefs on these pages are rooted at the site, so the host is prepended before
       // fetching.
       Vector sublinks = getLinks("http://www.transitinfo.org"+lnk.href);
       if (sublinks.size()>0) {
         int count=0;
         for(int j=0; j<sublinks.size(); j++) {
           Link sublink = (Link) sublinks.elementAt(j);
           if (sublink.href==null) continue;
           if ((sublink.href.indexOf("timetable")>-1)&&(sublink.href.indexOf("&DR=")>-1)) {
              count++;
              biglist.add(new Link("http://www.transitinfo.org"+sublink.href,lnk.text));
              System.out.println(lnk.text+",-1,-1,-1,"+"http://www.transitinfo.org"+sublink.href);
           }
         }
       }
    }
    return biglist;
  }    

  /**
   * Parses the page with Swing's HTML kit and walks every element. Text inside an anchor carries
   * an HTML.Tag.A attribute set, which supplies the href and name. An unreadable page gives an
   * empty vector. A parse error is printed, and the anchors gathered before it are kept.
   */
  Vector getLinks(String urltext) {      
    Vector links = new Vector();      
    EditorKit kit = new HTMLEditorKit();  
    Document doc = kit.createDefaultDocument();  
    // The Document class does not yet handle charset's properly.
    doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);      
    try {  
      // Create a reader on the HTML content. 
      Reader rd = getReader(urltext);
      if (rd==null) return links;
      // Parse the HTML. 
      kit.read(rd, doc, 0);      
      rd.close();
      // Iterate through the elements  
      // of the HTML document. 
      ElementIterator it = new ElementIterator(doc);  
      Element elem;      
      while ((elem = it.next()) != null) {  
        SimpleAttributeSet s =  
            (SimpleAttributeSet) elem.getAttributes().getAttribute(HTML.Tag.A);  
        if (s != null) {  
          Link link=new Link(s.getAttribute(HTML.Attribute.HREF),s.getAttribute(HTML.Attribute.NAME));
          if (link.toString() != null) {
            links.add(link);      }  }  }  
      } 
    catch (Exception e) {  
      e.printStackTrace();  
    }  
    return links;  
  }  


  /**
   * Any failure, including a bad URL, returns null instead of throwing, so callers check for null.
   * Any string not starting with "http:" is opened as a local file path.
   */
  static Reader getReader(String uri)  throws IOException {      
    try {  
      // Retrieve from Internet. 
      if (uri.startsWith("http:"))  {  
        URLConnection conn = new URL(uri).openConnection();  
        // The response is decoded with the platform's default charset.
        return new InputStreamReader(conn.getInputStream());  
      } 
      // Retrieve from file. 
      else  
      return new FileReader(uri);  
    } catch (Exception e) { return null;    }
  }  

  /**
   * With no arguments the crawl pass runs; with one or more, only args[0] is used, as the list to
   * parse.
   */
  public static void main(String[] args) {
    new ParseSchedules(args);
  }
}
