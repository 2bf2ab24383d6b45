/*
 * Reads one route's schedule page, located by joining urlPrefix with an href, and turns it into
 * one text row per run. The constructor takes route and direction from fixed positions in the
 * href. convertPageToLines keeps only the preformatted block's two title rows and its timed run
 * lines. getVectorOfRunCuts then reads station names from the title rows and, for each run, finds
 * the first and last columns holding a time. toString prints one line per run, or "err" with the
 * route when none were found.
 */
package org.evvitro.crackmunischedules;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

class MuniRouteSchedule {
    /**
     * Prepended unchanged to each href to form the page URL.
     */
    static String urlPrefix = "file:///q:/Code/RunCuts";
    String route;
    String routeName;
    String direction;
    String day;
    Vector runCuts = new Vector();
    Vector stations = new Vector();

    int prefixLength = 24; // Length before first column "bin" starts
    int colWidth = 5;

    public MuniRouteSchedule(Object href) {
        String url = (String) href;
        // The route is the text from position 17 up to ".HTML", with underscores made spaces; an
        // href lacking ".HTML" makes indexOf return -1 and substring throw.
        route = url.substring(17, url.indexOf(".HTML"));
        route = route.replaceAll("_", " ");
        routeName = "";
        // Character 11 of "I" gives Inbound and anything else gives Outbound; day is always
        // Weekday.
        direction = url.substring(11,12).equals("I") ? "Inbound" : "Outbound";
        day = "Weekday";
        Vector lines = convertPageToLines(url);

        // A page that can't be opened leaves no run cuts, so the route prints as "err".
        if (lines != null) runCuts = getVectorOfRunCuts(lines);
    }


    /**
     * Returns null when the URL can't be opened; on a read error it returns the lines kept so far.
     */
    public static Vector convertPageToLines(String href) {
        Vector dataLines = new Vector();
        URL readUrl = null;
        BufferedReader reader = null;
        int count = 0;
        int lineCount = 0;
        int headerTriplet = 0;
        try {
            readUrl = new URL(urlPrefix + href);
            reader = new BufferedReader(new InputStreamReader(readUrl.openStream()));
        } catch (Exception e) {
            System.out.println (e.toString());
            return null;
        }

        try {
          String line = "";
          while (true) {
            line = reader.readLine();
            if (line == null) break;

            String lwrCase = line.toLowerCase();

            // Only lines after one containing <pre> are considered; the <pre> line itself is
            // dropped, and reading stops at </pre>.
            if (lwrCase.indexOf("<pre>") > -1) {
              count++;
              continue;
            } //We want to start adding lines now

            if (count < 1) continue; // We aren't there yet

            if (lwrCase.indexOf("</pre>") > -1) break; //Done.

            // A line with "weekday" in columns 1–7 starts a header. Before any data, that line and
            // the two after it are dropped (the counter reaches 3 with lineCount 0), so the next
            // two lines become the title rows. Later headers drop the header line and the four
            // after it (the counter reaches 5), which removes the repeated title rows too.
            if (line.length() > 7 && lwrCase.substring(1, 8).equals("weekday")) {
              headerTriplet++;
              continue;
            } else if (headerTriplet > 0) {
              if (++headerTriplet == 5 ||
                    (headerTriplet == 3 && lineCount == 0)) headerTriplet = 0;
              continue;
            }

            lineCount++;
            // The first two lines kept are the title rows, taken whatever they contain.
            if (lineCount <= 2) {
              dataLines.add(new String(line));
              continue;
            }

            // After the titles, only lines with 'a' or 'p' (either case) in column 6 are kept as
            // runs.
            if (line.length() > 7) {
              String ampm = lwrCase.substring(6,7);
              if (ampm.equals("a") || ampm.equals("p"))
                dataLines.add(new String(line));
            }
          }
          reader.close();
      } catch (IOException ioe) {
      }
      return dataLines;
    }

    Vector getVectorOfRunCuts(Vector lines) {
        Vector runCuts = new Vector();
        String prefix ="";
        Vector columns = createColumns(lines);
        if (columns.size() == 0) return runCuts;
        Vector stationNames = createStationNames(lines, columns);
        // Both title rows are removed once the station names are built, so only run lines remain.
        lines.removeElementAt(0);
        lines.removeElementAt(0);

        for (int i = 0; i < lines.size(); i++) {
          String run = (String) lines.elementAt(i);
          //Get data elements from the runcut
          prefix = run.substring(4,5);
          String lineNumber = run.substring(1,4);
          String tranNum = run.substring(13, 17);
          String runNum = run.substring(18, 22);

          Vector times = new Vector();
          for (int col = 0; col < columns.size(); col++) { //Extract times into a vector
              int left = ((Integer) columns.elementAt(col)).intValue();
              int right = left + colWidth;
              if (left > run.length()) break;
              String time = "";
              if (right > run.length()) {
                  time = run.substring(left);
              } else {
                  time = run.substring(left, right);
              }
              times.add(time.trim());
          }

          // Find first time
          int first = -1;
          for (int t = 0; t < times.size(); t++) {
              String tpoint = (String) times.get(t);
              if (!tpoint.trim().equals("")) {
                  first = t;
                  break;
              }
          }
          if (first == -1) continue;  //no times in this one!

          // Find last time
          int last = -1;
          for (int t = times.size()-1; t >= 0; t--) {
              String tpoint = (String) times.get(t);
              if (!tpoint.trim().equals("")) {
                  last = t;
                  break;
              }
          }
          if (last == -1) last = 0;
          // Station names here keep a trailing space, so the comparison includes it; a LEAV TERM
          // end column makes the end step back exactly one column.
          if (((String)stationNames.elementAt(last)).equals("LEAV TERM ")) last--;

          MRunCut runCut = new MRunCut(prefix,
                                       tranNum,
                                       runNum,
                                       lineNumber,
                                       stationNames.elementAt(first),
                                       times.elementAt(first),
                                       stationNames.elementAt(last),
                                       times.elementAt(last));

          runCuts.add(runCut);
        }

        return runCuts;
   }

    /**
     * The lines argument is not read; returns 21 offsets, 24 through 124, each column colWidth
     * characters wide.
     */
    Vector createColumns (Vector lines) {
        Vector col = new Vector();

        int pos = prefixLength;
        col.add(new Integer(pos));  //first time column depicted at 24 (0-based)

        for (int i = 0; i < 20; i ++) {
            pos += colWidth;
            col.add(new Integer(pos));
        }

        return col;
   }

   /**
    * Slices each column out of both title rows as CrackMuniSchedule does, but names are not
    * trimmed, so "LEAV" over "TERM" gives "LEAV TERM " with a trailing space.
    */
   Vector createStationNames(Vector lines, Vector columns) {
        Vector names = new Vector();
        String[] titles = new String[2];

        titles[0] = (String) lines.elementAt(0);
        titles[1] = (String) lines.elementAt(1);

        for (int i = 0; i < columns.size(); i++) {
            int left = ((Integer) columns.get(i)).intValue();
            int right = i == 0 ? ((Integer) columns.get(1)).intValue() : left+colWidth;
            String name = " ";
            name = addTitle(titles[0], left, right);
            name += " " + addTitle(titles[1], left, right);
            String finalName = "";
            StringTokenizer stkn = new StringTokenizer(name);
            while (stkn.hasMoreElements()) {
                String word = (String) stkn.nextElement();
                if (!word.equals("")) word += " ";
                finalName += word;
            }
            if (finalName.equals("")) finalName = "Station " + (i+1);
            names.add(finalName);
        }
        return names;
    }

    String addTitle(String title, int left, int right) {
        String name = "";
        int len = title.length();
        if (left > len) return name;

        if (right > len) return title.substring(left);

        return title.substring(left, right);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // An empty run list, from an unreadable page or a page with no timed runs, prints as
        // "err," followed by the route.
        if (runCuts.size() == 0) return "err," + route;
        for (int run = 0; run < runCuts.size(); run++) {
            MRunCut runCut = (MRunCut) runCuts.elementAt(run);
            // Each run becomes route, direction, the MRunCut fields and then day, one per line.
            sb.append (route +"," + direction + "," + runCut + "," + day + "\n");
        }

        return sb.toString();
    }
}
