/*
 * Converts a fixed-column run-cut text report into comma-separated lines, one per run.
 * processRoutes dispatches on each line's first character. A line starting with '1' makes
 * processHeader read the schedule's day, name and direction and build a station name for each time
 * column from two title rows. A space-led line carrying a line number makes processLine write that
 * run's first and last timed stops, labeled with the most recent header. These methods share the
 * current line, header values, column positions and station names as fields, and each handler must
 * advance line before returning or the loop would repeat the same line.
 */
package org.evvitro.crackmunischedules;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class CrackMuniSchedule {
    BufferedReader br = null;
    BufferedWriter bw = null;
    String day;
    String name;
    String direction;
    String line = null;
    Vector columns;
    Vector stationNames = null;
    int colWidth = 5;


    public static void main (String[] args) {
        if (args.length == 2) {
            CrackMuniSchedule crack = new CrackMuniSchedule(args);
        } else {
            System.out.println ("Usage: java -jar CrackMuniSchedule.jar [runcutfile] [outputfile]");

        }
    }

    public CrackMuniSchedule(String[] args) {
        try {
            br = new BufferedReader(new FileReader(new File(args[0])));
            bw = new BufferedWriter(new FileWriter(new File(args[1])));
        } catch (Exception e) {
            System.out.println (e.toString());
            return;
        }

        processRoutes(br, bw);

        try {
            bw.close();
            br.close();
        } catch (Exception e) { System.out.println(e.toString()); }

    }

    void processRoutes(BufferedReader br, BufferedWriter wr) {
        // Columns must exist before any header is seen, since createStationNames and getRunCut
        // both read them.
        columns = createColumns();
        line = getLineFromFile(br);
        while (line != null) {
            // Lines of five characters or fewer are skipped before the switch, which keeps the
            // substring(1, 4) check below in range.
            if (line.length() <= 5) {
                line = getLineFromFile(br);
                continue;
            }
            char c = line.charAt(0);
            switch (c) {
                case '1':       processHeader(); break;
                case ' ':
                    // A space-led line whose columns 1–3 are blank has no line number and is
                    // skipped; any other space-led line is a run.
                    if ("   ".equals(line.substring(1, 4))) {
                        line = getLineFromFile(br);
                    }
                    else {
                        processLine();
                    }
                    break;
                case '0': line = getLineFromFile(br); break;
                default: line = getLineFromFile(br);
            }
        }
    }


    void processLine() {
        RunCut rc = getRunCut(line);
        String fullDescription = name + "," + day + "," + direction + "," + rc;
        try {
            bw.write(fullDescription);
            bw.newLine();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        line = getLineFromFile(br);
    }

    void processHeader() {
        // The header line must be at least 80 characters long: day comes from columns 1–19 and
        // name from columns 20–79, and the next line must reach column 64 for the direction.
        day = line.substring(1,20).trim().toLowerCase();
        name = line.substring(20, 80).trim();
        line = getLineFromFile(br);
        direction = line.substring(48, 65).trim().toLowerCase();
        Vector headerLines = new Vector();

        // The title rows are found by scanning forward for "LN" and then "NO" starting at column
        // 1; the direction line itself is checked first.
        while (!line.startsWith("LN", 1)) {
            line = getLineFromFile(br);
        }
        headerLines.add(line);

        while (!line.startsWith("NO", 1)) {
            line = getLineFromFile(br);
        }
        headerLines.add(line);
        stationNames = createStationNames(headerLines);
        System.out.println(name);
        // Moves past the NO row so processRoutes resumes on the first line after the titles.
        line = getLineFromFile(br);
    }


    /**
     * Returns 26 column start offsets, 24, 29, and so on up to 149, each column colWidth
     * characters wide.
     */
    Vector createColumns () {
        int prefixLength = 24;
        Vector col = new Vector();

        int pos = prefixLength;
        col.add(new Integer(pos));  //first time column depicted at 24 (0-based)

        for (int i = 0; i < 25; i ++) {
            pos += colWidth;
            col.add(new Integer(pos));
        }
        return col;
   }

    String getLineFromFile(BufferedReader br) {
        String line = null;
        try {
            line = br.readLine();
        }
        catch (Exception e) {};
        return line;
    }

   /**
    * For each column, slices the same span out of both title rows, joins the pieces and collapses
    * runs of spaces, so a column titled "LEAV" above "TERM" is named "LEAV TERM". A column blank
    * in both rows is named "Station n", counting from 1.
    */
   Vector createStationNames(Vector lines) {
        Vector names = new Vector();
        String[] titles = new String[2];

        titles[0] = (String) lines.elementAt(0);
        titles[1] = (String) lines.elementAt(1);

        for (int i = 0; i < columns.size(); i++) {
            int left = ((Integer) columns.get(i)).intValue();
            // For column 0 the right edge is the next column's start, 29, which equals left +
            // colWidth.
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

            finalName = finalName.trim();
            names.add(finalName);
        }
        return names;
    }

    /**
     * Returns title[left, right), clipped at the end of the line; a column starting past the end
     * yields "".
     */
    String addTitle(String title, int left, int right) {
        String name = "";
        int len = title.length();
        if (left > len) return name;

        if (right > len) return title.substring(left);

        return title.substring(left, right);
    }

    /**
     * Cuts one run line into fixed fields (line number 1–3, suffix 4, am/pm 6, flag 8–11, tranNum
     * 13–16, runNum 18–21) and one time per column, then picks the first and last columns holding
     * a time. Returns null when no column holds a time.
     */
    RunCut getRunCut(String run) {
        //runcut data into RunCut
        String lineNumber = run.substring(1,4).trim();
        String lineSuffix = run.substring(4,5).trim();
        String ampm = run.substring(6,7).toLowerCase();
        String lineFlag = run.substring(8,12).trim();
        String tranNum = run.substring(13, 17).trim();
        String runNum = run.substring(18, 22).trim();

        Vector times = new Vector();
        for (int col = 0; col < columns.size(); col++) {
          int left = ((Integer) columns.elementAt(col)).intValue();
          int right = left + colWidth;
          // A line ending before a column stops the slicing, so times may hold fewer entries than
          // columns, and the last column read may be partly filled.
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

       if (first == -1)
            return null;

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
        // An end time under LEAV TERM is replaced by the nearest earlier non-blank time, unless it
        // is the run's only time.
        if (last > first && ((String) stationNames.elementAt(last)).equals("LEAV TERM")) {
            // The backward walk cannot go below first, because the time at first is known to be
            // non-blank.
            last--;
            while (times.get(last).toString().equals("")) last--;
        }

// Builds the run cut from the fixed fields plus the station name and time of the chosen first and
// last columns.
RunCut r = new RunCut(tranNum,
                            runNum, lineNumber,lineSuffix, ampm, lineFlag,
                stationNames.elementAt(first),
                     times.elementAt(first),
                     stationNames.elementAt(last),
                     times.elementAt(last));

        return r;
    }

}
