/*
 * Totals transit trips starting and ending in each district from link volume tables. The
 * constructor runs the whole job in a fixed order. First readCtl collects the DBF table names and
 * the equivalence file name from a control file. DistrictEquiv then loads the zone-to-district map
 * from that file, scanDBFs reads each table while findCentroids adds its volumes into the per-zone
 * origins and destinations arrays, and districtTotals folds those into districts and prints the
 * table. Fatal problems go through fail, which ends the process.
 */
package org.evvitro.transitODsummary;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.svcon.jdbf.DBFReader;
import com.svcon.jdbf.JDBFException;
import com.svcon.jdbf.JDBField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Properties;
import java.util.Vector;

import org.evvitro.util.CtlCommand;
import org.evvitro.util.DistrictEquiv;

public class TransitSummary
{
    /**
     * Table file names from dbf lines, kept in control-file order.
     */
    Vector      dbfFiles = new Vector();
    int         numZones = 0;
    int         numDistricts = 0;
    /**
     * Set by the last equiv line read; stays empty if there is none.
     */
    String      fileEquiv = "";
    DistrictEquiv districtEquiv;
    /**
     * Indexed directly by zone number from 0 through numZones and filled by findCentroids.
     */
    int         origins[];
    int         destinations[];

      // ---------- constructor ---------
    public TransitSummary( String fname  ) {
        readCtl(fname);
        // Needs readCtl to have run first, because the equivalence file name comes from the
        // control file.
        districtEquiv = new DistrictEquiv(fileEquiv);
        numZones = districtEquiv.getNumZones();
        numDistricts = districtEquiv.getNumDistricts();
        // Sized numZones + 1 so zone numbers index the arrays directly; numZones is the highest
        // zone number in the equivalence file, not a count of zones.
        origins = new int[numZones + 1];
        destinations = new int[numZones + 1];
        for (int i=1; i<=numZones; i++) {
            origins[i] = 0;
            destinations[i] = 0;
        }
        scanDBFs();
        districtTotals();
    }


      // ---------- districtTotals() ---------
    void districtTotals() {
        // Each result holds district sums at 1..numDistricts and a grand total at element 0.
        int oTotals[] = districtEquiv.summarize(origins);
        int dTotals[] = districtEquiv.summarize(destinations);

        System.out.println("\nSummary:\n");
        System.out.println("   District      Origins      Dests");
        System.out.println("------------- ---------- ----------");
        for (int i=1; i<=numDistricts; i++) {
            Format.printf("%2d %-10s %10d %10d\n",
                          new Parameters().add(i).add(districtEquiv.getDistrictName(i)).add(oTotals[i]).add(dTotals[i]));
        }
        System.out.println("------------- ---------- ----------");

        // Element 0 also includes trips from zones that no district claims, so it can exceed the
        // sum of the printed rows.
        Format.printf("   Total      %10d %10d\n",
                      new Parameters().add(oTotals[0]).add(dTotals[0]));
    }

    // ---------- readCtl() ---------
    void readCtl( String filename )
    {
		      Properties  p = null;

        BufferedReader bfr = null;
        try {
        	bfr = new BufferedReader(new FileReader(new File(filename)));
	        // ReadEnv supplies the variables used to expand %NAME% references in each control
	        // line.
	        p = ReadEnv.getEnvVars();
        } catch( FileNotFoundException fnfe )
        {
            fail("File not found: " + filename + "\n" + fnfe);
        } 
        catch (Throwable t)
        {
        	fail("Oh no! Throwable!: " + t.toString());
        }
        if (bfr == null) {
           fail("Couldn't open file: +filename");
        }

        // reading ends when readLine() returns null and CtlCommand throws
        try {
            while (true) {
                String origline = bfr.readLine();

				        // Variables are expanded before parsing, so a dbf or equiv path may
				        // contain %NAME% references.
				        String line = replaceEnvVars( origline, p );
                CtlCommand cmd = new CtlCommand(line);
                // Only dbf and equiv lines with exactly one argument are kept; all other lines are
                // ignored.
                if (cmd.type == cmd.DBF) {
                    dbfFiles.add(cmd.fields.elementAt(0));
                }
                if (cmd.type == cmd.EQUIV) {
                    fileEquiv = cmd.fields.elementAt(0).toString();
                }
            }
        } catch (Exception e) {}
    }

	/**
	 * Replaces %VAR% environment variables in text string with the env
	 * variable's values.
	 */
	String replaceEnvVars( String s, Properties env ) 
	{
		// A null line is handed back unchanged so the caller's parser can end its read loop.
		if( s == null )
			return s;
			
		String t = s;
		try {
			for( int idx = 0;; ) 
			{
				// Each pass looks for the next pair of percent signs at or after idx; the text
				// between them is the variable name.
				int i = t.indexOf('%', idx );
				int j = t.indexOf('%', i+1 );
				if( i < 0 || j < 0 )
					break;
				String var = t.substring(i+1, j);
				if( env.containsKey( var )) 
				{
					t = t.substring(0, i) + env.getProperty(var) + t.substring(j+1);
					// Moves j to the last character of the inserted value so scanning resumes
					// after it and text that came from a value is not expanded again; for
					// "%DIR%/a.dbf" with DIR=/data, i=0 and j=4 give t="/data/a.dbf", then j=4 and
					// idx=5, and the next search finds no percent sign.
					j = i + env.getProperty(var).length() - 1;
				}
				// An unknown name is left as written and scanning continues after its closing
				// percent sign.
				idx = j + 1;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return t;
	}	


      // ---------- scanDBFs() ---------
    void scanDBFs() {
        for( int dbfLoop=0; dbfLoop < dbfFiles.size(); dbfLoop++ ) {

            String filename =  (String) dbfFiles.elementAt(dbfLoop);
            System.out.println("Scanning file " + filename + " (" +
                               (dbfLoop+1) + " of " +
                               dbfFiles.size() + ")");
            try {
                DBFReader dbf = new DBFReader( filename );
                int  ABvolField = -1;
                int  BAvolField = -1;
                // Finds the column positions of AB_VOL and BA_VOL by exact name match.
                for (int j = 0; j < dbf.getFieldCount(); j++) {
                    JDBField fld = dbf.getField(j);
                    if (fld.getName().equals("AB_VOL")) {
                        ABvolField = j;
                    }
                    if (fld.getName().equals("BA_VOL")) {
                        BAvolField = j;
                    }
                }
                if (ABvolField < 0) {
                    fail("can't find volume fields!");
                }
                findCentroids( dbf, ABvolField, BAvolField );
                dbf.close();
            } catch (Exception e) {
                // Any exception while opening or reading a table ends the whole run through fail.
                fail("dbf died! " + e);
            }
        }
    }


      // ---------- findCentroids() ---------
    void findCentroids( DBFReader dbf, int ABvolField, int BAvolField )
{
        try {
            while (dbf.hasNextRecord()) {
                Object record[] = dbf.nextRecord();
                // A record that does not parse is reported and skipped; the rest are still read.
                try {
                    // Columns 0 and 1 are read as the two end node numbers of the link.
                    int an = Integer.parseInt(record[0].toString());
                    int bn = Integer.parseInt(record[1].toString());

                    // Only ends numbered no higher than numZones are counted; for link A=5, B=1200
                    // with AB_VOL 30, BA_VOL 10 and 1000 zones, zone 5 gets 30 origins and 10
                    // destinations and end B is skipped.
                    if (an <= numZones) {
                        origins[an] +=
                            Integer.parseInt(record[ABvolField].toString());
                        destinations[an] +=
                            Integer.parseInt(record[BAvolField].toString());
                    }

                    if (bn <= numZones) {
                        // At the B end the directions swap: AB volume arrives there and BA volume
                        // leaves.
                        destinations[bn] +=
                            Integer.parseInt(record[ABvolField].toString());
                        origins[bn] +=
                            Integer.parseInt(record[BAvolField].toString());
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
           }
        } catch (JDBFException e) {
            // A read error stops this table, but the totals already added from it are kept.
            e.printStackTrace();
        }
    }

      // ---------- fail(String s) ----------
    void fail(String s) {
      System.err.println("(f) " + s);
      // Exits with status 8, so callers never continue after it.
      System.exit(8);
	}


      // ---------- main() ---------
    public static void main(String argv[]) {
        if (argv.length < 1) {
            System.out.println("Usage:  java  TransitSummary ctlFile");
        } else {
            // All work happens inside the constructor; the object itself is not kept.
            new TransitSummary(argv[0]);
        }
    }
}
