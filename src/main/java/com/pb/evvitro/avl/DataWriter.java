/*
 * Writes model and AVL comparison results as comma-separated text files, taking the output folder,
 * file names and a cap on listed observations from the resource bundle given at construction.
 * Three one-shot methods each open a file through createWriter, write a header and one row per
 * item, and close it. Route and segment rows go instead to two long-lived writers held in fields.
 * The matching create method must run before any write to them, and close or closeSegmentWriter
 * must run afterwards so buffered rows reach disk. Numeric summaries print with two decimals, and
 * observation lists go through formatArrayList.
 */
package com.pb.evvitro.avl;

import com.pb.common.util.ResourceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class DataWriter {
    protected static Logger      logger      = Logger.getLogger(DataWriter.class);

    private ResourceBundle       rb;
    private PrintWriter          routeWriter, segmentWriter;
    /**
     * Upper bound on how many values formatArrayList prints per list, taken from the
     * max.runsToWrite property and read once in the constructor.
     */
    private int                  maxRunsToWrite;

    public DataWriter(ResourceBundle rb) {
        this.rb = rb;
        maxRunsToWrite = ResourceUtil.getIntegerProperty(rb, "max.runsToWrite");
    }

    /**
     * Closes and flushes both long-lived writers, so call it only after both createRouteOutputFile
     * and createSegmentOutputFile have run.
     */
    public void close() {
        routeWriter.close();
        segmentWriter.close();
    }

    /**
     * Lets the segment file be finished and flushed independently of the route file.
     */
    public void closeSegmentWriter() {
        segmentWriter.close();
    }

    /**
     * Writes one row per AVL node, replacing any existing file content; the columns follow the
     * header order exactly, so adding a field means changing both the header and the print
     * sequence.
     */
    public void writeAvlNodes(File file, Collection<AvlNode> nodes) {
        PrintWriter writer = createWriter(file);
        
        //write header
        writer.println("ID,REPORT_TIME,TRAIN_ASSIGNMENT,LINENAME,LATITUDE,LONGITUDE,NEAREST_MODEL_NODE,NEAREST_MODEL_NODE_DISTANCE," + 
                "PREVIOUS_AVL_NODE,MILES_TO_PREV,MINUTES_TO_PREV,SPEED_TO_PREV");
        
        //write data
        for (AvlNode n : nodes) {
            writer.print(n.getId() + ",");
            // The report time goes through formatTime, giving a 12-hour month/day/year timestamp
            // with an AM/PM marker.
            writer.print(formatTime(n.getTime()) + ",");
            writer.print(n.getTrainAssign() + ",");
            writer.print(n.getLineName() + ",");
            writer.print(n.getLatitude() + ",");
            writer.print(n.getLongitude() + ",");
            writer.print(n.getNearestModelNode() + ",");
            // The distance to the nearest model node is rounded to a whole number, so 12.6 prints
            // as 13.
            writer.print(Math.round(n.getNearestModelNodeDistance()) + ",");
            writer.print(n.getPreviousAvlNode() + ",");
            writer.print(n.getMilesToPreviousNode() + ",");
            writer.print(n.getMinutesToPreviousNode() + ",");
            writer.print(n.getSpeedToPreviousNode() + "\n");
        }
        writer.close();
    }

    /**
     * Writes one row per model link, replacing any existing file content; the 24 header columns
     * must stay aligned with the 24 values printed below.
     */
    public void writeModelLinks(File file, Collection<ModelLink> links) {
        PrintWriter writer = createWriter(file);
        
        //write header
        writer.println("A,B,TIME,MODE,FREQ,PLOT,COLOR,STOP_A,STOP_B,DIST,DIST_CALC,NAME,SEQ,OWNER,NUM_OBS,ALL_MISSING,AVG_SPEED,MIN_SPEED,MAX_SPEED,OBS_SPEEDS,AVG_TIME,MIN_TIME,MAX_TIME,OBS_TIMES");
        
        //write data
        for (ModelLink l : links) {
            writer.print(l.getA().getId() + ",");
            writer.print(l.getB().getId() + ",");
            // TIME is the raw stored travel time, not the minutes value from
            // getModeledTimeInMinutes.
            writer.print(l.getModeledTime() + ",");
            writer.print(l.getMode() + ",");
            writer.print(l.getFreq() + ",");
            writer.print(l.getPlot() + ",");
            writer.print(l.getColor() + ",");
            writer.print(l.getStopA() + ",");
            writer.print(l.getStopB() + ",");
            // DIST is the raw stored integer, and DIST_CALC next to it is the GIS-derived distance
            // in miles, so the two can be compared row by row.
            writer.print(l.getDist() + ",");
            writer.append(l.getCalculatedDist() + ",");
            writer.print(l.getName() + ",");
            writer.print(l.getOrder()+ ",");
            // The OWNER column holds the literal text OWNER on every row.
            writer.print("OWNER,");
            writer.print(l.getNumObservations() + ",");
            writer.print(l.isAllMissing() + ",");
            // The summary getters return -1 when a link has no usable observations, so -1.00 in
            // these columns means no data; other values get two decimals, so 7.5 prints as 7.50.
            writer.print(String.format("%4.2f", l.getAverageSpeed()) + ",");
            writer.print(String.format("%4.2f", l.getMinSpeed()) + ",");
            writer.print(String.format("%4.2f", l.getMaxSpeed()) + ",");
            // Observed values are separated by " | " rather than commas, which keeps the whole
            // list inside one CSV field.
            writer.print(formatArrayList(l.getObservedSpeed()) + ",");

            writer.print(String.format("%4.2f", l.getAverageTime()) + ",");
            writer.print(String.format("%4.2f", l.getMinTime()) + ",");
            writer.print(String.format("%4.2f", l.getMaxTime()) + ",");
            writer.print(formatArrayList(l.getObservedTime()));
            writer.print("\n");
        }
        writer.close();
    }

    /**
     * Opens the route summary file named by output.path and routeOutput.file and writes its
     * header; this must run before any writeModelRoute call, and the writer stays open until
     * close.
     */
    public void createRouteOutputFile() {
        String outPathName   = ResourceUtil.getProperty(rb, "output.path");
        String routeFileName = ResourceUtil.getProperty(rb, "routeOutput.file");
        File file = new File (outPathName, routeFileName);
        
        routeWriter = createWriter(file);
        routeWriter.println("DESCRIPTION,PERIOD,MODELNAME,MODE,PLOT,COLOR,NUM_LINKS,NUM_MISSING,NUM_STOPS,DIST,"+
                "MODEL_RUNTIME,MODEL_SPEED,NUM_RUNS,AVG_SPEED,AVG_RUNTIME,MIN_RUNTIME,MAX_RUNTIME,RUNTIMES");
    }

    public void writeModelRoute(RoutePair r) {
        
        logger.info("Writing to route file.");
       
        routeWriter.print(r.getDescription() + ",");
        // The period column is the name() of the enum constant reached through the nested
        // getPeriod calls.
        routeWriter.print(r.getPeriod().getPeriod().name() + ",");
        routeWriter.print(r.getModelName() + ",");
        routeWriter.print(r.getMode() + ",");
        routeWriter.print(r.getPlot() + ",");
        routeWriter.print(r.getColor() + ",");
        routeWriter.print(r.getNumLinks() + ",");
        routeWriter.print(r.getNumMissing() + ",");
        routeWriter.print(r.getNumStops() + ",");
        routeWriter.print(String.format("%4.2f", r.getDistInMiles()) + ",");


        routeWriter.print(String.format("%4.2f", r.getModeledTimeInMinutes()) + ",");
        routeWriter.print(String.format("%4.2f", r.getModeledSpeed()) + ",");

        routeWriter.print(r.getNumRuns() + ",");
        routeWriter.print(String.format("%4.2f", r.getAverageSpeed()) + ",");

        routeWriter.print(String.format("%4.2f", r.getAverageRunTime()) + ",");
        routeWriter.print(String.format("%4.2f", r.getFastestRunTime()) + ",");
        routeWriter.print(String.format("%4.2f", r.getSlowestRunTime()) + ",");
        // RUNTIMES is the last column, so it gets no trailing comma.
        routeWriter.print(formatArrayList(r.getRunTimes()));
        
        routeWriter.print("\n");
        // Flushing after every row puts each route on disk as soon as it is written, instead of
        // only when close runs.
        routeWriter.flush();
    }

    /**
     * Opens the segment summary file and writes a header that puts SEGMENT_NAME, ANODE and BNODE
     * in front of the route columns; both segment write methods depend on this writer.
     */
    public void createSegmentOutputFile() {
        String outPathName   = ResourceUtil.getProperty(rb, "output.path");
        String segmentFileName = ResourceUtil.getProperty(rb, "segmentOutput.file");
        File file = new File (outPathName, segmentFileName);
        
        segmentWriter = createWriter(file);
        segmentWriter.println("SEGMENT_NAME,ANODE,BNODE,DESCRIPTION,PERIOD,MODELNAME,MODE,PLOT,COLOR,NUM_LINKS,NUM_MISSING,NUM_STOPS,DIST,"+
                "MODEL_RUNTIME,MODEL_SPEED,NUM_RUNS,AVG_SPEED,AVG_RUNTIME,MIN_RUNTIME,MAX_RUNTIME,RUNTIMES");
    }

    /**
     * Appends one row per segment to the open segment file without flushing, so rows reach disk
     * when the buffer fills or the writer is closed.
     */
    public void writeModelSegments(Collection<Segment> segments) {    
        logger.info("Writing to segment file.");

        for (Segment s : segments) {
            segmentWriter.print(s.getName() + ",");
            segmentWriter.print(s.getANode() + ",");
            segmentWriter.print(s.getBNode() + ",");
            segmentWriter.print(s.getDescription() + ",");
            segmentWriter.print(s.getPeriod().getPeriod().name() + ",");
            segmentWriter.print(s.getModelName() + ",");
            segmentWriter.print(s.getMode() + ",");
            segmentWriter.print(s.getPlot() + ",");
            segmentWriter.print(s.getColor() + ",");
            segmentWriter.print(s.getNumLinks() + ",");
            segmentWriter.print(s.getNumMissing() + ",");
            segmentWriter.print(s.getNumStops() + ",");
            segmentWriter.print(String.format("%4.2f", s.getDistInMiles()) + ",");


            segmentWriter.print(String.format("%4.2f", s.getModeledTimeInMinutes()) + ",");
            segmentWriter.print(String.format("%4.2f", s.getModeledSpeed()) + ",");

            segmentWriter.print(s.getNumRuns() + ",");
            segmentWriter.print(String.format("%4.2f", s.getAverageSpeed()) + ",");

            segmentWriter.print(String.format("%4.2f", s.getAverageRunTime()) + ",");
            segmentWriter.print(String.format("%4.2f", s.getFastestRunTime()) + ",");
            segmentWriter.print(String.format("%4.2f", s.getSlowestRunTime()) + ",");
            segmentWriter.print(formatArrayList(s.getRunTimes()));
            
            segmentWriter.print("\n");
        }
    }

    /**
     * Writes one row for every link of every route, in the order each route returns its links,
     * replacing any existing file content; a link whose segment name was never set gets an empty
     * SEGMENT column.
     */
    public void writeSegmentCorrespondence(Collection<ModelRoute> routes) {
        String outPathName   = ResourceUtil.getProperty(rb, "output.path");
        String outFileName = ResourceUtil.getProperty(rb, "segmentCorrespondenceOutput.file");
        File file = new File (outPathName, outFileName);
        
        PrintWriter writer = createWriter(file);
        writer.println("A,B,MODE,STOP_A,STOP_B,DIST,NAME,SEQ,SEGMENT");

        for (ModelRoute r : routes) {
            for (ModelLink l : r.getModelLinks()) {
                writer.print(l.getA().getId() + ",");
                writer.print(l.getB().getId() + ",");
                writer.print(l.getMode() + ",");
                writer.print(l.getStopA() + ",");
                writer.print(l.getStopB() + ",");
                writer.print(l.getDist() + ",");
                writer.print(l.getName() + ",");
                writer.print(l.getOrder() + ",");
                writer.print(l.getSegmentName());
                writer.print("\n");
            }
        }
        writer.close();
    }
    
    /**
     * Opens a buffered writer that replaces any existing file content; an IOException is logged as
     * fatal and rethrown unchecked, so callers either get a usable writer or an exception.
     */
    private PrintWriter createWriter(File file) {
        
        logger.info("Writing to file " + file);
        
        PrintWriter writer = null;
        try {
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            writer = new PrintWriter(bw);
            
        } catch (IOException e) {
            logger.fatal("Could not create file" + file);
            throw new RuntimeException(e);
        }
        return writer;
   
    }

    /**
     * Builds month/day/year hour:minute:second with a fixed ".000000" fraction and an AM/PM marker
     * from the calendar's own fields; no field is zero-padded, so nine minutes past the hour
     * prints as ":9:".
     */
    public static String formatTime(Calendar c) {
        // Calendar months count from 0; printed from 1.
        int month    = c.get(Calendar.MONTH) + 1;
        int day      = c.get(Calendar.DAY_OF_MONTH);
        int year     = c.get(Calendar.YEAR);
        // Calendar.HOUR runs from 0 to 11 within each half-day, so both midnight and noon come
        // back as 0.
        int hour     = c.get(Calendar.HOUR);
        int minute   = c.get(Calendar.MINUTE);
        int second   = c.get(Calendar.SECOND);
        int ampmFlag = c.get(Calendar.AM_PM);
       
        //if hour==0, we will adjust to 12
        if (hour==0) hour = 12;
        // With the 0-to-12 adjustment, 00:30 prints as 12:30 AM and 12:30 prints as 12:30 PM.
        String ampm="AM";
        if (ampmFlag==Calendar.PM) ampm="PM"; 
        String s = month + "/" + day + "/" + year + " " + hour + ":" + minute + ":" + second + ".000000 " + ampm;
        return s;
    }


    
    //write just the first several values if there's a lot
    private String formatArrayList(ArrayList<Float> list) {
        // Each kept value gets two decimals and a trailing " | ": [1.0, 2.5, 3.0] with
        // maxRunsToWrite 2 gives "1.00 | 2.50 | ", and an empty list or a cap of zero gives "".
        String contents = "";
        for (int i=0; i < list.size() && i < maxRunsToWrite; i++) {
            Float value = list.get(i);
            contents += String.format("%4.2f", value) +" | ";
        }
        return contents;
    }

    /**
     * Same columns as writeModelSegments, but AVG_SPEED and AVG_RUNTIME come from the segment's
     * processed averages.
     */
    public void writeProcessedModelSegments(Collection<Segment> segments) {
        logger.info("Writing to segment file.");

        for (Segment s : segments) {
            segmentWriter.print(s.getName() + ",");
            segmentWriter.print(s.getANode() + ",");
            segmentWriter.print(s.getBNode() + ",");
            segmentWriter.print(s.getDescription() + ",");
            segmentWriter.print(s.getPeriod().getPeriod().name() + ",");
            segmentWriter.print(s.getModelName() + ",");
            segmentWriter.print(s.getMode() + ",");
            segmentWriter.print(s.getPlot() + ",");
            segmentWriter.print(s.getColor() + ",");
            segmentWriter.print(s.getNumLinks() + ",");
            segmentWriter.print(s.getNumMissing() + ",");
            segmentWriter.print(s.getNumStops() + ",");
            segmentWriter.print(String.format("%4.2f", s.getDistInMiles()) + ",");


            segmentWriter.print(String.format("%4.2f", s.getModeledTimeInMinutes()) + ",");
            segmentWriter.print(String.format("%4.2f", s.getModeledSpeed()) + ",");

            segmentWriter.print(s.getNumRuns() + ",");
            segmentWriter.print(String.format("%4.2f", s.getProcessedAverageSpeed()) + ",");

            segmentWriter.print(String.format("%4.2f", s.getProcessedAverageRunTime()) + ",");
            // Together with the comma after the average run time, this leaves MIN_RUNTIME,
            // MAX_RUNTIME and RUNTIMES empty and keeps the row at the header's 21 columns.
            segmentWriter.print(",,");
            
            segmentWriter.print("\n");
        }

    }
    
  
}
