/*
 * Starts CreateSummitFile, TripFile and TourFile as programs through ProgramRunner, on
 * space-separated files built by trip and tour. It also parses single lines with TripRecord and
 * TourRecord in this JVM. The helpers fix every field except the ones under test, so each expected
 * SUMMIT row can be traced back to a few inputs.
 */
package com.pb.evvitro.userben;

import static org.evvitro.ProgramRunner.read;
import static org.evvitro.ProgramRunner.run;
import static org.evvitro.ProgramRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CreateSummitFile on trip and tour files made here, in both modes; TripFile and TourFile; then
 * the record rules they rest on.
 */
public class UserBenefitToolsTest {

    @TempDir
    File dir;

    /** A trip file line (48 fields); transit is "expAuto walkAvail walkProb driveAvail driveProb". */
    static String trip(int size, int vehicles, int purpose, int orig, int dest, int nonMotorized, String transit) {
        // Field positions, counting from 1: origin 3, household size 4, vehicles 16, purpose 29
        // and destination 36. Origin and destination appear again at 39 and 40, the non-motorized
        // flag is 43, and the five transit values are 44 to 48.
        return "1 1 " + orig + " " + size + " 1 0 0 0 0 0 0 0 0 1 0 " + vehicles + " 45.0 1 30 1 1 1 3 1 1 1 0.0 1 "
            + purpose + " 1 1 1 1 0 0 " + dest + " 1 1 " + orig + " " + dest + " 1 1 " + nonMotorized + " " + transit + "\n";
    }

    /** A tour file line (50 fields). */
    static String tour(int size, int vehicles, int purpose, int home, int work, int dest, String transit) {
        // Field positions: home 3, size 4, vehicles 16, work zone 26, purpose 29 and destination
        // 44. The five transit values are 46 to 50, and fields 34 to 43 are zeros.
        return "1 1 " + home + " " + size + " 1 0 0 0 0 0 0 0 0 1 0 " + vehicles + " 45.0 1 30 1 1 1 3 1 1 " + work
            + " 0.0 1 " + purpose + " 1 1 1 1 0 0 0 0 0 0 0 0 0 0 " + dest + " 1 " + transit + "\n";
    }

    static final String HEADER = "EVVITRO MUNI New Starts Application\n";

    String summit(File in, String purpose, String collapse) throws Exception {
        File out = new File(dir, "summit-" + in.getName() + "-" + collapse + ".txt");
        // The arguments are the input, the output, the label "HBW", the purpose code to keep, 2.5
        // and the collapse flag. "HBW" and 2.5 reappear in the header line.
        run(dir, "com.pb.evvitro.userben.CreateSummitFile", in.getPath(), out.getPath(), "HBW", purpose, "2.5", collapse);
        return read(out);
    }

    @Test
    void createSummitFileWritesTripRecordsOneByOneOrByOdAndMarket() throws Exception {
        // The zone-990 trip and the purpose-2 trip are dropped. Trips 1 and 2 are both 5-7 market
        // 2 (size 2 with 1 vehicle, and size 3 with 2 vehicles); trip 3 has no vehicles and is
        // market 1; the two 2-9 trips are market 3. Rows are sorted by origin, destination and
        // market, with ties kept in input order. Collapsed, 5-7 market 2 gives expAuto (0.5+0.2)/1
        // motorized = 0.7, and 2-9 gives a drive share of (0+0.5)/2 = 0.25.
        File trips = write(dir, "trips.dat",
            trip(2, 1, 1, 5, 7, 0, "0.5 1 0.3 0 0")
            + trip(3, 2, 1, 5, 7, 1, "0.2 1 0.1 1 0.4")
            + trip(1, 0, 1, 5, 7, 0, "0 0 0 1 1.0")
            + trip(2, 2, 1, 2, 9, 0, "0.8 1 0.6 0 0")
            + trip(2, 2, 1, 5, 990, 0, "0.8 1 0.6 0 0")
            + trip(2, 2, 2, 5, 7, 0, "0.8 1 0.6 0 0")
            + trip(2, 2, 1, 2, 9, 0, "0.4 1 0.2 1 0.5"));

        assertTrue(run(dir, "com.pb.evvitro.userben.CreateSummitFile", trips.getPath()).contains("Usage:"));

        // Internal purpose-1 trips by origin, destination and market; a drive probability of 1
        // is capped at 0.9999.
        assertEquals(HEADER + "9,3,2.5,2.5,HBW,NA\n"
            + "2,9,3,1.0,1.0,0.8,1.0,0.6,0.0,0.0\n"
            + "2,9,3,1.0,1.0,0.4,1.0,0.2,1.0,0.5\n"
            + "5,7,1,1.0,1.0,1.4E-45,0.0,0.0,1.0,0.9999\n"
            + "5,7,2,1.0,1.0,0.5,1.0,0.3,0.0,0.0\n"
            + "5,7,2,1.0,0.0,0.2,1.0,0.1,1.0,0.4\n", summit(trips, "1", "false"));
        // Summed trips; expAuto over motorized trips; shares over motorized trips with access.
        // The last group is written too.
        assertEquals(HEADER + "9,3,2.5,2.5,HBW,NA\n"
            + "2,9,3,2.0,2.0,0.6,1.0,0.4,1.0,0.25\n"
            + "5,7,1,1.0,1.0,1.4E-45,0.0,0.0,1.0,0.9999\n"
            + "5,7,2,2.0,1.0,0.7,1.0,0.4,1.0,0.4\n", summit(trips, "1", "true"));
    }

    @Test
    void createSummitFileReadsTourFilesFromTheTourOrigin() throws Exception {
        // Tours 1 and 2 differ only in home zone (3 and 4), yet both start at work zone 12 and so
        // fall into one 12-20 market-3 group. Collapsed, that group gives expAuto (0.5+0.3)/2 =
        // 0.4 and a walk share of (0.2+0.4)/2 = 0.3. The size-3, one-vehicle tour is market 2 from
        // zone 11.
        File tours = write(dir, "tours.dat",
            tour(2, 2, 6, 3, 12, 20, "0.5 1 0.2 0 0")
            + tour(2, 2, 6, 4, 12, 20, "0.3 1 0.4 0 0")
            + tour(2, 2, 6, 3, 12, 995, "0.3 1 0.4 0 0")
            + tour(2, 2, 1, 3, 12, 20, "0.3 1 0.4 0 0")
            + tour(3, 1, 6, 3, 11, 20, "0.7 0 0 1 0.3"));

        // Purpose 6 tours start at the work zone.
        assertEquals(HEADER + "20,3,2.5,2.5,HBW,NA\n"
            + "11,20,2,1.0,1.0,0.7,0.0,0.0,1.0,0.3\n"
            + "12,20,3,1.0,1.0,0.5,1.0,0.2,0.0,0.0\n"
            + "12,20,3,1.0,1.0,0.3,1.0,0.4,0.0,0.0\n", summit(tours, "6", "false"));
        assertEquals(HEADER + "20,3,2.5,2.5,HBW,NA\n"
            + "11,20,2,1.0,1.0,0.7,0.0,0.0,1.0,0.3\n"
            + "12,20,3,2.0,2.0,0.4,1.0,0.3,0.0,0.0\n", summit(tours, "6", "true"));
    }

    @Test
    void tripFileAndTourFileLogTheLinesRead() throws Exception {
        // The trip file has two lines so that the log of the second one can be checked; the log
        // counts lines from 1.
        File trips = write(dir, "trips.dat", trip(2, 1, 1, 5, 7, 0, "0.5 1 0.3 0 0") + trip(2, 1, 1, 5, 8, 0, "0.5 1 0.3 0 0"));
        File tours = write(dir, "tours.dat", tour(2, 2, 6, 3, 12, 20, "0.5 1 0.2 0 0"));

        String tripLog = run(dir, "com.pb.evvitro.userben.TripFile", trips.getPath(), "1");
        assertTrue(tripLog.contains("Reading line 2"), tripLog);
        assertTrue(run(dir, "com.pb.evvitro.userben.TourFile", tours.getPath(), "6").contains("Reading line 1"));
        assertTrue(run(dir, "com.pb.evvitro.userben.TripFile", trips.getPath()).contains("Program Usage"));
        assertTrue(run(dir, "com.pb.evvitro.userben.TourFile", tours.getPath()).contains("Program Usage"));
    }

    static TripRecord tripRecord(String line) {
        TripRecord r = new TripRecord();
        r.setRecord(new StringTokenizer(line));
        return r;
    }

    @Test
    void recordsTakeTheirMarketFromVehiclesAndSizeAndBoundExpAuto() {
        // Market comes from vehicles against household size: no vehicles gives 1, fewer vehicles
        // than people (2 for 3) gives 2, and as many as people (2 for 2) gives 3.
        assertEquals(1, tripRecord(trip(2, 0, 1, 5, 7, 0, "0.5 1 0.3 0 0")).getMarket());
        assertEquals(2, tripRecord(trip(3, 2, 1, 5, 7, 0, "0.5 1 0.3 0 0")).getMarket());
        assertEquals(3, tripRecord(trip(2, 2, 1, 5, 7, 0, "0.5 1 0.3 0 0")).getMarket());

        // An internal trip's expAuto of 0 is raised to Float.MIN_VALUE, which is the 1.4E-45 seen
        // in the summit files.
        assertEquals(Float.MIN_VALUE, tripRecord(trip(2, 1, 1, 5, 7, 0, "0 1 0.3 0 0")).getExpAuto());
        TripRecord sure = tripRecord(trip(2, 1, 1, 5, 7, 0, "0.5 1 1.0 1 1.0"));
        assertEquals(0.5f, sure.getExpAuto());
        assertEquals(0.9999f, sure.getTransitShareOfWalkTransit());
        assertEquals(0.9999f, sure.getTransitShareOfDriveTransitOnly());
        // External trips are left as read.
        assertEquals(0f, tripRecord(trip(2, 1, 1, 5, 990, 0, "0 1 0.3 0 0")).getExpAuto());

        TourRecord tour = new TourRecord();
        // A purpose-1 tour takes its origin from home zone 3, not work zone 12. With size 1 and no
        // vehicles it is market 1.
        tour.setRecord(new StringTokenizer(tour(1, 0, 1, 3, 12, 20, "0 1 1.0 0 0")));
        assertEquals(3, tour.getPtaz());
        assertEquals(1, tour.getMarket());
        assertEquals(Float.MIN_VALUE, tour.getExpAuto());
        assertEquals(0.9999f, tour.getTransitShareOfWalkTransit());
    }
}
