/*
 * Runs the AVL programs end to end on node, route, segment and AVL files written into a temp
 * folder, and compares their CSV outputs with values worked out by hand. It then unit-tests time
 * periods, the speed limits and missing-value filling on objects built directly. Each end-to-end
 * test writes the data set again, since each test gets its own folder, and the summarizer test
 * runs AvlDataProcessor first because the summarizer reads its link files.
 */
package com.pb.evvitro.avl;

import static org.evvitro.ProgramRunner.read;
import static org.evvitro.ProgramRunner.run;
import static org.evvitro.ProgramRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AvlDataProcessor, SegmentCorresponder and SegmentSummarizer with the shipped bundle "avl" on a
 * data set made here, then the rules they rest on.
 */
public class AvlToolsTest {

    @TempDir
    File dir;

    /**
     * Header shared by the per-route files and links.csv. By the outputs below, DIST 35 reads as
     * 0.35 mi and TIME 150 as 1.5 minutes, which is how route 5's four links reach DIST 1.40 and
     * MODEL_RUNTIME 6.00.
     */
    static final String LINK_HEADER = "A,B,TIME,MODE,FREQ,PLOT,COLOR,STOPA,STOPB,DIST,NAME,SEQ\n";

    /**
     * Route 5 (nodes 1-5) in AM and EV, route 38 (nodes 11-13) in PM, 0.005 degrees (0.3455 mi)
     * between nodes. Bus A takes a minute a link, bus B two on a dash-formatted date; one point of
     * B is outside the period and one too far from every node.
     */
    void writeDataSet() throws Exception {
        File in = new File(dir, "avl/input");
        new File(dir, "avl/output").mkdirs();
        // Nodes 1-5 lie 0.005 degrees of latitude apart on one meridian and 11-13 on another to
        // the west; X and Y stay 0, and calculateDistance turns each 0.005-degree step into
        // 0.3454671 miles.
        write(in, "modelNodes.csv", "N,X,Y,LON,LAT\n1,0,0,-122.400,37.700\n2,0,0,-122.400,37.705\n"
            + "3,0,0,-122.400,37.710\n4,0,0,-122.400,37.715\n5,0,0,-122.400,37.720\n"
            + "11,0,0,-122.410,37.700\n12,0,0,-122.410,37.705\n13,0,0,-122.410,37.710\n");
        // Link 2-3 has no stop at its B end and 3-4 none at its A end, so both links that touch
        // node 3 flag it as no stop.
        String route5 = "1,2,150,11,6,1,3,1,1,35,5,1\n2,3,150,11,6,1,3,1,0,35,5,2\n"
            + "3,4,150,11,6,1,3,0,1,35,5,3\n4,5,150,11,6,1,3,1,1,35,5,4\n";
        String route38 = "11,12,200,12,4,1,5,1,1,35,38,1\n12,13,200,12,4,1,5,1,1,35,38,2\n";
        write(in, "route5.csv", LINK_HEADER + route5);
        write(in, "route38.csv", LINK_HEADER + route38);
        write(in, "links.csv", LINK_HEADER + route38 + route5);
        // Market covers links 2-3 and 3-4, Outer link 4-5 and Geary both route 38 links; link 1-2
        // falls in no segment and gets an empty SEGMENT cell.
        write(in, "segments.csv", "segmentName,aNode,bNode\nMarket,2,4\nOuter,4,5\nGeary,11,13\n");
        // The EV row reuses route 5's files, yet no EV link file and no EV line in routes_out.csv
        // are expected.
        write(in, "routeCorrespondence.csv",
            "description,timePeriod,modelName,modelFileIn,modelFileOut,avlFileIn,avlFileOut\n"
            + "5 Fulton AM,AM,5,route5.csv,5_AM_links.csv,avl5.csv,5_AM_avl.csv\n"
            + "38 Geary PM,PM,38,route38.csv,38_PM_links.csv,avl38.csv,38_PM_avl.csv\n"
            + "5 Fulton EV,EV,5,route5.csv,5_EV_links.csv,avl5.csv,5_EV_avl.csv\n");
        StringBuilder avl5 = new StringBuilder("REPORT_TIME,TRAIN_ASSIGNMENT,LINENAME,LATITUDE,LONGITUDE\n");
        for (int i = 0; i < 5; i++) {
            // Bus A reaches nodes 1 to 5 a minute apart from 07:00; the ternary pads i * 5 to two
            // digits, giving latitudes 37.700, 37.705 up to 37.720.
            avl5.append("01/31/2008 07:0" + i + ":00,A,5,37.7" + (i * 5 < 10 ? "0" : "") + i * 5 + ",-122.400\n");
        }
        for (int i = 0; i < 5; i++) {
            // Bus B covers the same nodes two minutes apart from 08:00 in the dash date form,
            // which the output writes as 12/15/2008.
            avl5.append("15-DEC-08 08:0" + 2 * i + ":00,B,5,37.7" + (i * 5 < 10 ? "0" : "") + i * 5 + ",-122.400\n");
        }
        // The 10:00 point lies outside AM and the 37.800 point is far from every node, so both are
        // dropped and ten points remain.
        avl5.append("01/31/2008 10:00:00,B,5,37.705,-122.400\n01/31/2008 08:09:00,B,5,37.800,-122.400\n");
        write(in, "avl5.csv", avl5.toString());
        write(in, "avl38.csv", "REPORT_TIME,TRAIN_ASSIGNMENT,LINENAME,LATITUDE,LONGITUDE\n"
            + "12/15/2008 4:00:00 PM,C,38,37.700,-122.410\n12/15/2008 4:00:40 PM,C,38,37.705,-122.410\n"
            + "12/15/2008 4:01:20 PM,C,38,37.710,-122.410\n");
    }

    String output(String name) throws Exception {
        return read(new File(dir, "avl/output/" + name));
    }

    @Test
    void avlDataProcessorWritesSpeedsPerRouteLinkAndSegment() throws Exception {
        writeDataSet();
        // The last argument names the bundle; avl is the shipped avl.properties that the legacy
        // test also reads as a resource.
        run(dir, "com.pb.evvitro.avl.AvlDataProcessor", "avl");

        // Ten points kept; each hop records miles, minutes and speed; times print month from 1,
        // and a dash date's month name and two-digit year are read.
        String avl = output("5_AM_avl.csv");
        assertEquals(11, avl.split("\n").length);
        // Speed is miles over minutes times 60: 0.3454671 mi in 1.0 minute gives 20.728024 mph.
        // Hours and minutes print without zero padding.
        assertTrue(avl.contains("\n2,1/31/2008 7:2:0.000000 AM,A,5,37.71,-122.4,3,0,1,0.3454671,1.0,20.728024\n"), avl);
        assertTrue(avl.contains("\n9,12/15/2008 8:8:0.000000 AM,B,5,37.72,-122.4,5,0,8,0.3454671,2.0,10.364012\n"), avl);
        assertTrue(output("38_PM_avl.csv").contains(",12/15/2008 4:1:20.000000 PM,C,38,"));

        // Bus B's pass from the route's first node observes link 1-2; the others average two passes.
        String links = output("5_AM_links.csv");
        // Times use the link's DIST of 0.35 mi, not the measured 0.3454671: 0.35 / 10.36 * 60 =
        // 2.03 minutes. Both passes read the same, so average, min and max agree.
        assertTrue(links.contains("\n1,2,150,11,6,1,3,1,1,35,0.3454671,5,1,OWNER,2,false,10.36,10.36,10.36,"
            + "10.36 | 10.36 | ,2.03,2.03,2.03,2.03 | 2.03 | \n"), links);
        // AVG_SPEED is distance over mean time, not the mean of the speeds: times 1.01 and 2.03
        // average 1.52, and 0.35 / 1.52 * 60 = 13.82.
        assertTrue(links.contains("\n2,3,150,11,6,1,3,1,0,35,0.3454671,5,2,OWNER,2,false,13.82,10.36,20.73,"
            + "20.73 | 10.36 | ,1.52,1.01,2.03,1.01 | 2.03 | \n"), links);

        // Route 5 AM: MODEL_SPEED is 1.40 / 6.00 * 60 = 14.00, and AVG_SPEED is 1.40 over the mean
        // of runtimes 5.07 and 8.10, 6.585 minutes, so 12.76; route 38 runs 0.70 mi in 4.00
        // minutes, 10.50 mph.
        assertEquals("DESCRIPTION,PERIOD,MODELNAME,MODE,PLOT,COLOR,NUM_LINKS,NUM_MISSING,NUM_STOPS,DIST,"
            + "MODEL_RUNTIME,MODEL_SPEED,NUM_RUNS,AVG_SPEED,AVG_RUNTIME,MIN_RUNTIME,MAX_RUNTIME,RUNTIMES\n"
            + "5 Fulton AM,AM,5,11,1,3,4,0,3,1.40,6.00,14.00,2,12.76,6.59,5.07,8.10,5.07 | 8.10 | \n"
            + "38 Geary PM,PM,38,12,1,5,2,1,2,0.70,4.00,10.50,1,31.09,1.35,1.35,1.35,1.35 | \n",
            output("routes_out.csv"));
        String segments = output("segments_out.csv");
        // Market sums links 2-3 and 3-4: 0.70 mi, model runtime 3.00, run times 2.03 and 4.05
        // averaging 3.04, so 0.70 / 3.04 * 60 = 13.82.
        assertTrue(segments.contains("\nMarket,2,4,5 Fulton AM,AM,5,11,1,3,2,0,1,0.70,3.00,14.00,2,13.82,3.04,"
            + "2.03,4.05,2.03 | 4.05 | \n"), segments);
        assertTrue(segments.contains("\nGeary,11,13,38 Geary PM,PM,38,"), segments);
        assertFalse(new File(dir, "avl/output/5_EV_links.csv").exists());
    }

    @Test
    void segmentCorresponderTagsEachLinkWithItsSegment() throws Exception {
        writeDataSet();
        run(dir, "com.pb.evvitro.avl.SegmentCorresponder", "avl");

        // Output keeps A, B, MODE, the stop flags renamed STOP_A and STOP_B, DIST, NAME and SEQ,
        // drops TIME, FREQ, PLOT and COLOR, and appends the segment name.
        assertEquals("A,B,MODE,STOP_A,STOP_B,DIST,NAME,SEQ,SEGMENT\n"
            + "11,12,12,1,1,35,38,1,Geary\n12,13,12,1,1,35,38,2,Geary\n"
            + "1,2,11,1,1,35,5,1,\n2,3,11,1,0,35,5,2,Market\n3,4,11,0,1,35,5,3,Market\n"
            + "4,5,11,1,1,35,5,4,Outer\n", output("segmentCorrespondence_out.csv"));
    }

    @Test
    void segmentSummarizerReadsCurrentAndLegacyOutputs() throws Exception {
        writeDataSet();
        run(dir, "com.pb.evvitro.avl.AvlDataProcessor", "avl");
        String log = run(dir, "com.pb.evvitro.avl.SegmentSummarizer", "avl");

        assertTrue(log.contains("Skipping route 2 because output file does not exist."), log);
        String segments = output("segments_out.csv");
        // Rows from the summarizer leave MIN_RUNTIME, MAX_RUNTIME and RUNTIMES empty.
        assertTrue(segments.contains("\nMarket,2,4,5 Fulton AM,AM,5,11,1,3,2,0,1,0.70,3.00,14.00,2,13.82,3.04,,,\n"
            + "Outer,4,5,"), segments);
        // Read back from the written file, so from times rounded to 0.68 minutes.
        assertTrue(segments.contains("\nGeary,11,13,38 Geary PM,PM,38,12,1,5,2,1,2,0.70,4.00,10.50,1,30.88,1.36,,,\n"));

        // The legacy layout has no DIST_CALC column; a bundle of its own selects it.
        InputStream shipped = getClass().getResourceAsStream("/avl.properties");
        // Appending these keys to the shipped bundle points the summarizer at the legacy folder,
        // both for the link files it reads and for segments_out.csv.
        write(dir, "legacy.properties", new String(shipped.readAllBytes())
            + "\noutput.path=legacy\nreadLegacyOutputFormat=true\n");
        // Only route 5 AM's file is written, so only Market and Outer rows are expected; the
        // summarizer adds up AVG_TIME, as the Market arithmetic below shows.
        write(dir, "legacy/5_AM_links.csv", "A,B,TIME,MODE,FREQ,PLOT,COLOR,STOP_A,STOP_B,DIST,NAME,SEQ,OWNER,"
            + "NUM_OBS,ALL_MISSING,AVG_SPEED,MIN_SPEED,MAX_SPEED,OBS_SPEEDS,AVG_TIME,MIN_TIME,MAX_TIME,OBS_TIMES\n"
            + "1,2,150,11,6,1,3,1,1,35,5,1,OWNER,2,true,10.00,10.00,10.00,,2.10,2.10,2.10,\n"
            + "2,3,150,11,6,1,3,1,0,35,5,2,OWNER,2,false,14.00,10.00,20.00,,1.50,1.05,2.10,\n"
            + "3,4,150,11,6,1,3,0,1,35,5,3,OWNER,2,false,14.00,10.00,20.00,,1.00,1.05,2.10,\n"
            + "4,5,150,11,6,1,3,1,1,35,5,4,OWNER,2,false,14.00,10.00,20.00,,1.50,1.05,2.10,\n");
        run(dir, "com.pb.evvitro.avl.SegmentSummarizer", "legacy");

        // Market: 0.70 mi over 1.50 + 1.00 minutes.
        assertEquals("SEGMENT_NAME,ANODE,BNODE,DESCRIPTION,PERIOD,MODELNAME,MODE,PLOT,COLOR,NUM_LINKS,"
            + "NUM_MISSING,NUM_STOPS,DIST,MODEL_RUNTIME,MODEL_SPEED,NUM_RUNS,AVG_SPEED,AVG_RUNTIME,MIN_RUNTIME,"
            + "MAX_RUNTIME,RUNTIMES\n"
            + "Market,2,4,5 Fulton AM,AM,5,11,1,3,2,0,1,0.70,3.00,14.00,2,16.80,2.50,,,\n"
            + "Outer,4,5,5 Fulton AM,AM,5,11,1,3,1,0,1,0.35,1.50,14.00,2,14.00,1.50,,,\n",
            read(new File(dir, "legacy/segments_out.csv")));
    }

    /**
     * Times are HHMM: AM covers 06:00 to 09:00, and EV starts at 19:00 and ends at 03:00 the next
     * day.
     */
    static ResourceBundle periods() throws Exception {
        return new PropertyResourceBundle(new StringReader(
            "startTime.AM=600\nendTime.AM=900\nstartTime.EV=1900\nendTime.EV=300\n"));
    }

    static Calendar at(int hour, int minute) {
        return new GregorianCalendar(2008, Calendar.JANUARY, 31, hour, minute);
    }

    /**
     * Start is inside and end is outside; EV wraps past midnight, so 02:00 counts while 12:00 does
     * not.
     */
    @Test
    void timePeriodsIncludeTheirStartAndEndBeforeTheirEnd() throws Exception {
        TimePeriod am = new TimePeriod(periods(), "AM");
        assertFalse(am.containsTime(at(5, 59)));
        assertTrue(am.containsTime(at(6, 0)));
        assertTrue(am.containsTime(at(8, 59)));
        assertFalse(am.containsTime(at(9, 0)));

        TimePeriod ev = new TimePeriod(periods(), "EV");
        assertTrue(ev.containsTime(at(19, 0)));
        assertTrue(ev.containsTime(at(2, 0)));
        assertFalse(ev.containsTime(at(3, 0)));
        assertFalse(ev.containsTime(at(12, 0)));
    }

    /**
     * Wraps the links in an AM RoutePair; by the tests below, its numeric settings make 10 minutes
     * and 2 miles the limits.
     */
    static RoutePair route(ModelLink... links) throws Exception {
        RoutePair r = new RoutePair("test", new TimePeriod(periods(), "AM"), "5", null, null,
            500, 10, 2, 2, 60, 5, 5);
        r.setModelRoute(new ArrayList<ModelLink>(Arrays.asList(links)));
        return r;
    }

    /**
     * Builds the link from node sequence to sequence + 1 with DIST 50, 0.5 mi, and one observed
     * speed per pass, where -1 means missing.
     */
    static ModelLink link(int sequence, float... speeds) {
        ModelLink l = new ModelLink(new Node(sequence, 0, 0), new Node(sequence + 1, 0, 0), 100, 11,
            "6", 1, 1, 1, 1, 50, "5", sequence);
        for (float s : speeds) l.addObservedSpeed(s);
        return l;
    }

    @Test
    void passesAtOrPastTheTimeOrDistanceLimitAreMissing() throws Exception {
        RoutePair r = route();
        // calculateSpeed takes minutes then miles: 1 mi in 3 minutes is 20 mph, while 10 minutes
        // or 2 miles reach a limit and return -1.
        assertEquals(20f, r.calculateSpeed(3f, 1f), 1e-4);
        assertEquals(-1f, r.calculateSpeed(10f, 1f));
        assertEquals(-1f, r.calculateSpeed(3f, 2f));
    }

    @Test
    void missingSpeedsTakeTheLinkAverageThenTheRouteAverage() throws Exception {
        ModelLink observed = link(1, 10f, -1f);   // 0.5 mi: 3 minutes at 10 mph
        ModelLink other = link(2, 30f, 30f);      // 1 minute each
        ModelLink never = link(3, -1f, -1f);
        route(observed, other, never).replaceMissingValuesWithAverage();

        assertEquals(Arrays.asList(10f, 10f), observed.getObservedSpeed());
        assertFalse(observed.isAllMissing());
        // Route average over the filled passes: 2 mi over 3 + 3 + 1 + 1 minutes.
        assertTrue(never.isAllMissing());
        assertEquals(15f, never.getObservedSpeed().get(0), 1e-4);
        assertEquals(15f, never.getObservedSpeed().get(1), 1e-4);
        // Time follows from the filled speed: 0.5 mi at 15 mph is 2 minutes.
        assertEquals(2f, never.getObservedTime().get(0), 1e-4);
    }
}
