/*
 * Parses one fixed-width timetable page into run cuts. The constructor takes day and direction
 * from codes in the URL and reads the page as text lines. getVectorOfRunCuts then finds the header
 * marker lines containing " &  ". From these it gets column offsets, either from the given layout
 * numbers or by measuring the header, plus one station name per column. Each remaining row becomes
 * a MuniRunCut from its first and last filled column. createColumnsFromAmpersands may overwrite
 * the shared prefixLength and colWidth fields, so it must run before station names are built or
 * rows are sliced.
 */
package org.evvitro.crackmunischedules;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

class RouteSchedule {
  String route;
  String routeName;
  String direction;
  String day;
  /**
   * Stays empty when the page can't be read or no columns are found, and toString then reports the
   * route as an error.
   */
  Vector runCuts = new Vector();
  Vector stations = new Vector();
  /**
   * Number of leading characters copied from each row as its prefix; set from the constructor or
   * by column detection.
   */
  int prefixLength=0;
  int colWidth=0;
  /**
   * Layout values given by the caller; -1 in bColWidth means the columns are detected from the
   * page.
   */
  int bColWidth=-1;
  int b1stCol=-1;
  Link link;

  /**
   * Any layout argument of -1 means "not given". Example: (link, 4, 10, 6) gives prefix 4, a first
   * time column at 14 and later columns every 6 characters.
   */
  public RouteSchedule(Link link, int bPrefix, int b1stCol, int bColWidth) {
    this.link=link;
    this.bColWidth = bColWidth;
    this.b1stCol = b1stCol;
    prefixLength=0;
    colWidth=0;
    if (bPrefix>-1)
       prefixLength=bPrefix;
    if (bColWidth>-1)
       colWidth=bColWidth;
    route = link.text;
    routeName = "--";
    // The first code found anywhere in the URL wins; for example "...&D=SA&DR=OB" gives Saturday
    // and Outbound.
    if (link.href.indexOf("D=WD")>-1)
      day="Weekday";
    else if (link.href.indexOf("D=WE")>-1)
      day="Weekend";
    else if (link.href.indexOf("D=SA")>-1)
      day="Saturday";
    else if (link.href.indexOf("D=SU")>-1)
      day="Sunday";
    else day="Unknown";

    if (link.href.indexOf("DR=IB")>-1)
      direction="Inbound";
    else if (link.href.indexOf("DR=OB")>-1)
      direction="Outbound";
    else direction="Unknown";
    
    Vector lines = convertPageToLines(link.href);
    // A page that can't be opened leaves no run cuts, so the route prints as "err".
    if (lines != null) runCuts = getVectorOfRunCuts(lines);
  }

  /**
   * Returns the lines before the first one containing "<strong>", with the first "<hr>" on each
   * line removed. It returns null only when the URL can't be opened, and an empty vector when
   * nothing precedes the stop line. A read error part-way returns the lines read so far. Any URL
   * the URL class can open works, including file: URLs.
   */
  public static Vector convertPageToLines(String href) {
    Vector dataLines = new Vector();
    URL readUrl = null;
    BufferedReader reader = null;
    try {
      readUrl = new URL(href);
      reader = new BufferedReader(new InputStreamReader(readUrl.openStream()));
    } catch (Exception e) {
      System.out.println(e.toString());
      return null;
    }
    try {
      while (true) {
        String line = reader.readLine();
        if ((line==null) || (line.indexOf("<strong>")>-1)) {
          reader.close();
          return dataLines;
        }
        line = line.replaceFirst("<hr>","");
        dataLines.add(new String(line));
      }
    } catch (IOException ioe) {
    }
    return dataLines;
  }

  /**
   * Index 1 is always taken as the first header marker; further markers are searched from index 2
   * on. Columns and station names are built from the first marker. Every marker line is then
   * removed along with the line above and below it, and each remaining line is treated as one run.
   */
  Vector getVectorOfRunCuts(Vector lines) {
    Vector runCuts = new Vector();   // empty vector to start
    String prefix="";
    String line="";
    // go through the file to find ampersand lines
    Vector ampersands=new Vector();
    ampersands.add(new Integer(1));
    for (int amp = 2; amp < lines.size(); amp++) {
      line = (String) lines.elementAt(amp);
      if (line.indexOf(" &  ")>-1) {
        ampersands.add(new Integer(amp));
      }
    }
    // use the ampersand lines to parse the file
    Vector columns = createColumnsFromAmpersands(lines,ampersands);
    if (columns.size()==0) return runCuts;
    Vector stationNames = createStationNames(lines, ampersands,columns);
    // use stationNames to create Runcuts
    // first, remove ampersand lines
    for (int z=ampersands.size()-1; z>=0; z--) {
      Integer rmv = (Integer) ampersands.elementAt(z);
      int zrmv = rmv.intValue();      
      lines.removeElementAt(zrmv+1);
      lines.removeElementAt(zrmv);
      lines.removeElementAt(zrmv-1);
    }
    for (int i=0; i<lines.size(); i++) {
      String run = (String) lines.elementAt(i);
      try {
        // The prefix is reset for each row, and a row shorter than prefixLength keeps "" because
        // substring throws.
        prefix = "";
        if (prefixLength>0)
          prefix = run.substring(0,prefixLength);
      } catch (Exception e)  {}
      // Vector of "times" contains one item for each station
      Vector times = new Vector();
      for (int col = 0; col < columns.size(); col++) {
        int left = ((Integer) columns.elementAt(col)).intValue();
        int right = left + colWidth;
        // Slicing stops at the first column that starts past the row's end, and the column that
        // crosses the end takes only the tail.
        if (left >run.length()) break;
        String time = "";
        if (right>run.length()) {
          time = run.substring(left);
        } else {
          time = run.substring(left,right);
        }
        times.add(time);
      }
      // find the first column with data in it
      int first = -1;
      for (int t=0; t<times.size(); t++) {
        String tpoint = (String) times.get(t);
        if (! tpoint.trim().equals("")) {
          first=t;
          break;
        }
      }
      // ignore whole lines of nothing (spaces throughout)
      if (first==-1) continue;
      int last = -1;
      for (int t=times.size()-1; t>=0; t--) {
        String tpoint = (String) times.get(t);
        if (! tpoint.trim().equals("")) {
          last=t;
          break;
        }
      }
      if (last==-1) last=0;
      // Times and station names share column indices because both were built from the same columns
      // vector.
      runCuts.add(new MuniRunCut(prefix,stationNames.elementAt(first),
        times.elementAt(first),stationNames.elementAt(last),times.elementAt(last)));
    }

    return runCuts;
  }

  /**
   * With a given width it returns 22 offsets: prefixLength, then prefixLength plus b1stCol (or
   * plus colWidth), then 20 more steps of colWidth. For example, prefix 4, first 10 and width 6
   * gives 4, 14, 20, …, 134. Otherwise it measures the first marker line and sets colWidth and
   * prefixLength, replacing any given prefix. It returns an empty vector when no layout can be
   * found.
   */
  Vector  createColumnsFromAmpersands(Vector lines, Vector ampersands) {
    Vector col= new Vector();

    String amps = null;

    if (bColWidth != -1) {
      int pos = prefixLength;
      col.add(new Integer(pos));
      if (b1stCol != -1)
        pos += b1stCol;
      else
        pos += colWidth;

      col.add(new Integer(pos));
      for (int i=0; i<20; i++) {
        pos += colWidth;
        col.add(new Integer(pos));
      }
      return col;
    }

    try {
      int ampLine = ((Integer) ampersands.get(0)).intValue();
      amps = (String) lines.elementAt(ampLine);
    } catch (Exception ee) { System.out.println(ee.toString()); return col; }


    if (amps.equals("")) {
      System.out.println("blank!");
      return col;
    }
    int loc=-1;
    int endOfPreviousWord=-1;
    try {
      for (int j=amps.length()-1; j>=0; j--) {
        // Find the last non-space character, then look back at most 20 characters for the end of
        // the word before it. A wider gap, or one reaching the start of the line, throws or finds
        // nothing, and no columns are returned.
        if (! amps.substring(j,j+1).equals(" ")) {
          loc=j;
          break;
        }
      }
      boolean foundSpace=false;
      for (int k=loc; k>loc-20; k--) {
        String thing = amps.substring(k,k+1);
        if (thing.equals(" ")) foundSpace=true;
        if ((foundSpace)&&(!thing.equals(" "))) {
          endOfPreviousWord=k;
          break;
        }
      }
    } catch (Exception soobe) {}
    if (endOfPreviousWord==-1)  {
      return col;
    }
    // Example: last character at 47 and previous word ending at 41 gives width 6; 47 % 6 = 5, so
    // the first offset and prefix are 6, and the columns are 0, 6, 12 and so on up to the line's
    // end.
    colWidth = loc - endOfPreviousWord;
    loc = 1+ (loc % colWidth);
    prefixLength=loc;
    // When the offset equals the width (for example 47 % 8 = 7, plus 1 gives 8), the first column
    // starts one whole width in and there is no prefix.
    if (prefixLength==colWidth) prefixLength=0;
    col.add(new Integer(0));
    for (;loc<amps.length(); loc+=colWidth) {
      col.add(new Integer(loc));
    }
    return col;
  }


  /**
   * Builds one name per column from three header lines: the line above the first marker (or a line
   * of spaces when the marker is at index 0), the marker line, and the line below. The first
   * column spans up to the second column's offset; every other column is colWidth wide. Words are
   * joined by single spaces, and a blank result becomes "Station n" with n counted from 1.
   */
  Vector createStationNames(Vector lines, Vector ampersands, Vector columns) {
    Vector names = new Vector();
    int ampLine = ((Integer) ampersands.get(0)).intValue();
    System.out.println(ampLine);
    String[] titles = new String[3];
    if (route.equals("7")) System.out.println("line 7");
    titles[0] = "                                                " +
                "                                                "+
                "                                                " +
                "                                                ";

    if (ampLine>0)
       titles[0]=(String) lines.elementAt(ampLine-1);
    titles[1]=(String) lines.elementAt(ampLine);
    titles[2]=(String) lines.elementAt(ampLine+1);
    for (int i=0; i<columns.size(); i++) {
      int left = ((Integer) columns.get(i)).intValue();
      int right = 0;
      if (i==0)
        right=((Integer) columns.get(1)).intValue();
      else
        right=left+colWidth;
      String name = "";
      name = name + addTitle(titles[0],left,right);
      name = name + addTitle(titles[1],left,right);
      name = name + addTitle(titles[2],left,right);
      String finalName="";
      StringTokenizer stkn = new StringTokenizer(name);
      while (stkn.hasMoreElements()) {
        String word=(String)stkn.nextElement();
        if (! word.equals("")) {
          // Each word keeps a trailing space, so tokens "Market", "&", "4th" become "Market & 4th
          // ".
          word=word+" ";
        }
        finalName+=word;
      }
      if (finalName.equals("")) finalName="Station "+(i+1);
      names.add(finalName);
    }
    return names;
  }
            
  /**
   * Clamps the span to the line: a span starting past the end gives "", and one ending past it
   * gives the tail. For example, on a 10-character line, 8..14 gives the last two characters.
   */
  String addTitle(String title, int left, int right) {
    String name = "";
    int len=title.length();
    if (left>len) return name; // bad end of line
    if (right>len) return title.substring(left);
    return title.substring(left,right);
   }

  /**
   * Each run cut becomes "route,--,direction,<run cut>,day" ending in "\n"; with none, a single
   * "err,route,url" line is returned.
   */
  @Override
  public String toString() {
    StringBuffer zz = new StringBuffer();
    if (runCuts.size()==0) {
      return "err,"+route+","+link.href;
    }
    for (int run=0; run<runCuts.size(); run++) {
      MuniRunCut runCut = (MuniRunCut) runCuts.elementAt(run);
      zz.append(route+","+routeName+","+direction+","+runCut+","+day+"\n");
    }
    return zz.toString();
  }

  /**
   * Parses the single URL argument with every layout value detected from the page.
   */
  public static void main(String[] args) {
    String webpage = args[0];
    System.out.println(new RouteSchedule(new Link(webpage,""),-1,-1,-1));
  }
}
