/*
 * Builds a zone-to-district lookup table from the dist lines of an equivalence file and uses it to
 * add per-zone values into per-district totals. The constructor reads the whole file through
 * readCtl, which hands each dist line to crack. Crack fills equiv, raises zones and districts to
 * the highest numbers seen, and records optional names. After construction, summarize,
 * getDistrictName and the getters only read that state.
 */
package org.evvitro.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides an efficient method for converting zones to districts.
 *
 */

public class DistrictEquiv
{

      // ---------- class-wide constants and vars ---------
      static final int MAXZONES = 10000;   // allows zone numbers below 10,000


      // ---------- member vars ---------
      int zones = 0;
      /**
       * Highest district number seen, not a count of districts.
       */
      int districts = 0;
      /**
       * Maps zone number to district; 0 means the zone belongs to no district.
       */
      int equiv[] = new int[MAXZONES];
      Hashtable names = new Hashtable();     // [String(district number)] -> name



      // ---------- constructor ---------
    public DistrictEquiv( String filename ) {
        readCtl( filename );
        System.out.println(filename + ": " + zones + " zones; " +
                           districts + "" + " districts.");
    }


      // ---------- getNumZones() ---------
    public int getNumZones() {
        return zones;
    }


      // ---------- getNumDistricts() ---------
    public int getNumDistricts() {
        return districts;
    }

      // ---------- getDistrictName() ---------
    public String getDistrictName(int dist) {
        // Names are keyed by the decimal string of the district number; a district without a name
        // gives an empty string.
        Object o = names.get(String.valueOf(dist));
        if (o == null) {
            o = "";
        }
        return o.toString();
    }


      // ---------- summarize() ---------
    public int[] summarize(int[]trips) {

        int distTotals[] = new int[districts + 1];

        // initialize
        for (int i=0; i<=districts; i++) {
            distTotals[i] = 0;
        }


        // trips needs at least zones + 1 elements. Zones with no district add into element 0, so
        // the grand total built below covers them too: with trips 0, 5, 7, 2 for zones 0 to 3 and
        // only zones 1 and 2 in district 1, this loop gives [2, 12] and the grand total becomes
        // 14.
        for (int i=0; i<=zones; i++) {
            distTotals[equiv[i]] += trips[i];
        }


        // summarize: distTotals[0] holds grand total
        for (int i=1; i<=districts; i++) {
            distTotals[0] += distTotals[i];
        }

        return distTotals;
    }


      // ---------- readCtl( filename ) ----------
    void readCtl( String filename ) {

        int numLines = 0;
        
        // Initialize this table -- looks like array's default is 0,
        // but just to be sure...
        for (int tt=0; tt < MAXZONES; ++tt)
            equiv[tt] = 0;

        // open up the EQUIV file...
        BufferedReader bfr = null;
        try {
            bfr = new BufferedReader(new FileReader(new File(filename)));
        } catch(FileNotFoundException fnfe) {
            fail("File not found: " + filename + "\n" + fnfe);
        }
        if (bfr == null) {
            fail("Couldn't open file: " + filename);
        }
        
        // reading ends when readLine() returns null and CtlCommand throws
        try {
           while (true) {
               numLines++;
               String line = bfr.readLine();
               CtlCommand cmd = new CtlCommand(line);
               // Only dist lines are used; every other line is skipped.
               if (cmd.type == cmd.DIST)
                   crack(cmd, false);
               if (cmd.type == cmd.DISTNAME)
                   crack(cmd, true);
           }
        } catch (Exception e) {
        }
    }

      // ---------- crack(CtlCommand cmd, boolean hasName) ---------
    void crack(CtlCommand cmd, boolean hasName) {

        // The first argument is the zone spec, such as "3=1-10,15"; the optional second argument
        // is the district name.
        String stuff = cmd.fields.elementAt(0).toString();

        String name = "";
        if (hasName) {
            name = cmd.fields.elementAt(1).toString();
        }

        // pad "=", "-" and "," with spaces so they become separate tokens
        stuff = stuff.replaceAll("=", " = ");
        stuff = stuff.replaceAll("-", " - ");
        stuff = stuff.replaceAll(",", " , ");

        // stack up the tokens later pop().
        // (now, if only StringTokenizer had a pushback...)
        StringTokenizer st = new StringTokenizer(stuff," \t\n");
        // Tokens are taken from the front, so the spec is read left to right.
        FifoStack tokens = new FifoStack();
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }

        int zone=0;
        int toZone=0;
        int district=0;

        while (! tokens.isEmpty()) {
            String item = tokens.pop().toString();
            if (item.equals("=") || item.equals(" ")) {
                continue;
            }
            try {
                // The first number in the spec is the district; until one parses, district stays
                // 0.
                if (district == 0) {
                    district=Integer.parseInt(item);
                    if (district > districts) {
                        districts = district;
                    }
                    continue;
                }
                if (item.equals(",")) {
                    continue;
                }
                // A dash takes the next token as the range end and assigns every zone from the
                // last single zone through it; for "3=1-10,15", zones 1 to 10 and then 15 go to
                // district 3, and zones becomes 15.
                if (item.equals("-")) {
                    toZone = Integer.parseInt(tokens.pop().toString());
                    for (int z=zone; z<=toZone; z++) {
                        equiv[z] = district;
                    }
                    if (toZone > zones) {
                        zones = toZone;
                    }
                    continue;
                }
            } catch (NumberFormatException nfe) {
            }
            try {
                // Any other token is a single zone and also becomes the start of a following
                // range.
                zone = Integer.parseInt(item);
                equiv[zone] = district;
                if (zone > zones) {
                    zones = zone;
                }
            } catch (NumberFormatException nfe) {
                System.out.println("Can't parse: " + item);
            }
        }

        // A name is stored only when one was given and is not empty.
        if (name != null && ! name.equals("")) {
            names.put(new String("" + district), name);
        }

    }

      // ---------- class FifoStack  ---------
    class FifoStack extends Vector {
        private static final long serialVersionUID = 1L;


        /**
         * Removes and returns the first element; an empty stack returns an empty string instead of
         * throwing.
         */
        public Object pop() {
            Object o = new String("");
            if (! isEmpty()) {
                o = firstElement();
                remove(0);
            }
            return o;
        }
    }



      // ---------- fail(String s) ---------
    void fail(String s) {
      System.err.println("(f) " + s);
      // Exits with status 8 after reporting to standard error.
      System.exit(8);
	}

}
