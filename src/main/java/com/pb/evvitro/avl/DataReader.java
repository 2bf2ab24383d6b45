/*
 * Loads the inputs for comparing model transit routes with AVL position records. A route
 * correspondence table, read at construction, gives each row a period, a model route and its input
 * and output files. readModelNodes fills a node table keyed by id, and it must run before
 * readRoute or readModelLinks, because each link row looks up its end nodes there. readRoute
 * builds a RoutePair from one row, attaching the parsed model links and then, only when there is
 * at least one link, every AVL record. readProcessedRoute instead rebuilds a ModelRoute from a
 * row's earlier output file; all text files are split on commas after a skipped header line, and
 * read failures are logged and rethrown unchecked.
 */
package com.pb.evvitro.avl;

import com.pb.common.datafile.CSVFileReader;
import com.pb.common.datafile.TableDataSet;
import com.pb.common.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class DataReader {

    protected static Logger logger = Logger.getLogger(DataReader.class);

    private ResourceBundle rb;
 
    // Properties
    String inPathName;
    String outPathName;

    /**
     * Distance and time limits read from properties and handed unchanged to each RoutePair built
     * by readRoute; this class does not use them itself.
     */
    double maxNodeDist;
    double maxLinkTime;
    double maxLinkDist;

    /**
     * Speed bounds and the trial count are likewise only passed through to RoutePair.
     */
    double minSpeed;
    double maxSpeed;
    int maxNextNodeTrials;

    double endpointMinSpeed;

    // The data structure that stores information about what routes are available,
    // and where their input/output files are.
    TableDataSet routeCorrespondence;

    // The table of model nodes
    Hashtable<Integer, Node> modelNodes;

    // Fields in input files
    private static int TIME_INDEX;
    /**
     * Zero-based column positions in a comma-split AVL line. They are static, so every DataReader
     * uses the values set by whichever instance was constructed most recently.
     */
    private static int TRAINASSIGN_INDEX;
    private static int LINENAME_INDEX;
    private static int LATITUDE_INDEX;
    private static int LONGITUDE_INDEX;

    // Name of files defining where the input and output route files are located.
    String routeCorrespondenceFileName;

    // Name of the model node file
    String modelNodeFileName;

    /**
     * Constructor.
     */
    public DataReader(ResourceBundle rb) {
        // The bundle is kept because readRoute, readSegmentTable and readProcessedModelLinks read
        // further properties from it after construction.
        this.rb = rb;

        inPathName = ResourceUtil.getProperty(rb, "input.path");
        outPathName = ResourceUtil.getProperty(rb, "output.path");

        maxNodeDist = ResourceUtil.getDoubleProperty(rb, "max.nodeDist");
        maxLinkTime = ResourceUtil.getDoubleProperty(rb, "max.linkTime");
        maxLinkDist = ResourceUtil.getDoubleProperty(rb, "max.linkDist");

        minSpeed = ResourceUtil.getDoubleProperty(rb, "min.speed");
        maxSpeed = ResourceUtil.getDoubleProperty(rb, "max.speed");
        maxNextNodeTrials = ResourceUtil.getIntegerProperty(rb, "max.nextNodeTrials");

        endpointMinSpeed = ResourceUtil.getDoubleProperty(rb, "endpoint.minSpeed");

        // These properties must match the column order of the AVL files, or createAvlNode will
        // parse the wrong fields or run past the end of a line.
        TIME_INDEX = ResourceUtil.getIntegerProperty(rb, "index.avl.time");
        TRAINASSIGN_INDEX = ResourceUtil.getIntegerProperty(rb, "index.avl.trainAssign");
        LINENAME_INDEX = ResourceUtil.getIntegerProperty(rb, "index.avl.lineName");
        LATITUDE_INDEX = ResourceUtil.getIntegerProperty(rb, "index.avl.latitude");
        LONGITUDE_INDEX = ResourceUtil.getIntegerProperty(rb, "index.avl.longitude");

        routeCorrespondenceFileName = ResourceUtil.getProperty(rb, "routeCorrespondence.file");
        modelNodeFileName = ResourceUtil.getProperty(rb, "modelNode.file");
        
        // Read in the route correspondence file
        routeCorrespondence = readRouteCorrespondence(new File(inPathName,routeCorrespondenceFileName));

    }

    /**
     * Builds the route for a zero-based correspondence row, so valid values run from 0 to
     * getNumRoutes() - 1. Input files resolve against input.path and output files against
     * output.path. readModelNodes must already have run, or link parsing has no node table to look
     * ids up in.
     */
    public RoutePair readRoute(int rowNum) {
        logger.info("Reading data");

        // The row index is shifted by one because callers count from zero, while the table lookups
        // here are all made with rowNum + 1.
        String description = routeCorrespondence.getStringValueAt(rowNum+1,"description");
        String periodLabel = routeCorrespondence.getStringValueAt(rowNum+1,"timePeriod");
        String modelName = routeCorrespondence.getStringValueAt(rowNum+1,"modelName");

        String modelFileInName = routeCorrespondence.getStringValueAt(rowNum+1,"modelFileIn");
        String modelFileOutName =routeCorrespondence.getStringValueAt(rowNum+1,"modelFileOut");

        String avlFileInName = routeCorrespondence.getStringValueAt(rowNum+1,"avlFileIn");
        String avlFileOutName =routeCorrespondence.getStringValueAt(rowNum+1,"avlFileOut");

        File modelFileIn = new File(inPathName, modelFileInName);
        File avlFileIn = new File(inPathName, avlFileInName);
        File modelFileOut = new File(outPathName, modelFileOutName);
        File avlFileOut = new File(outPathName, avlFileOutName);
        
        TimePeriod period = new TimePeriod(rb, periodLabel);
        RoutePair route = new RoutePair(description,
                                        period,
                                        modelName,
                                        modelFileOut,
                                        avlFileOut,
                                        maxNodeDist,
                                        maxLinkTime,
                                        maxLinkDist,
                                        minSpeed,
                                        maxSpeed,
                                        maxNextNodeTrials,
                                        endpointMinSpeed);

        // Read in model links and add to route
        ArrayList<ModelLink> modelLinks = readModelLinks(modelFileIn);
        // The links must be set before the count check below, which decides whether the AVL file
        // is read at all.
        route.setModelRoute(modelLinks);

        // Read in AVL points and add to route - so long as the # links > 0
        if (route.getNumLinks() == 0) {
           // With no links the AVL file is never opened, so the returned route has links set but
           // no AVL nodes.
           logger.warn("No links created for route " + modelName + " in period " + periodLabel);
           logger.warn("Route could not be created with no links, so is being skipped.");
        }
        else readAvlNodes(avlFileIn, route);

        // Return route
        return route;

    }

    /**
     * Reads a whole CSV file into a table in one call; an IOException is logged and rethrown
     * unchecked, so a missing correspondence file stops construction.
     */
    public TableDataSet readRouteCorrespondence(File file) {

        logger.info("Opening file " + file);
        try {
            CSVFileReader reader = new CSVFileReader();
            TableDataSet t = reader.readFile(file);
            reader.close();
            return t;
        } catch (IOException e) {
            logger.fatal("Error reading route correspondence file.");
            throw new RuntimeException(e);
        }

    }

    /**
     * Reads input.path from the bundle again instead of using the field, and resolves
     * segments.file against it; nothing is cached, so each call reads the file again.
     */
    public TableDataSet readSegmentTable() {

        String inPathName = ResourceUtil.getProperty(rb, "input.path");        
        String segmentFileName = ResourceUtil.getProperty(rb, "segments.file");

        File file = new File(inPathName, segmentFileName);

        logger.info("Opening file " + file);
        try {
            CSVFileReader reader = new CSVFileReader();
            TableDataSet t = reader.readFile(file);
            reader.close();
            return t;
        } catch (IOException e) {
            logger.fatal("Error reading route segment file.");
            throw new RuntimeException(e);
        }

    }

    /**
     * Streams the AVL file one line at a time into the route instead of collecting it first. The
     * first readLine discards the header, and the counter only drives a progress message every
     * 500,000 data lines.
     */
    private void readAvlNodes(File file, RoutePair route) {
        try {
            BufferedReader reader = this.createReader(file);
            String line = reader.readLine();
            line = reader.readLine();
            int i = 0;
            while (line != null) {
                // A malformed line, such as too few fields or a bad number, throws an unchecked
                // exception that the IOException handler does not catch.
                AvlNode node = this.createAvlNode(line);
                route.addAvlNode(node);
                line = reader.readLine();
                i++;
                if (i % 500000 == 0) logger.info("  Read line "+ i);
            }
            reader.close();
        } catch (IOException e) {
            logger.fatal("Error reading AVL node file.");
            throw new RuntimeException(e);
        }
    }


    /**
     * Reads the model nodes from a file.
     */
    public void readModelNodes() {

        // Each call replaces the node table, so nodes from an earlier read are dropped rather than
        // merged.
        File file = new File(inPathName, modelNodeFileName);

        modelNodes = new Hashtable<Integer,Node>();

        try {
            BufferedReader reader = this.createReader(file);
            String line = reader.readLine();
            // The second read skips the header; an empty file leaves line null and the table
            // empty.
            line = reader.readLine();
            while (line != null) {
                Node node = this.createNode(line);
                // Rows sharing an id overwrite one another, so only the last one is kept.
                modelNodes.put(node.getId(), node);
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            logger.fatal("Error reading model node file.");
            throw new RuntimeException(e);
        }

        logger.info("Read in " + modelNodes.size() + " model nodes");

    }


    /**
     * Reads all model links for a route.
     */

    public ArrayList<ModelLink> readModelLinks(String columnName) {

        // The argument is a property key, not a file name: the key's value is taken as a file name
        // under input.path.
        String fileName = ResourceUtil.getProperty(rb, columnName);
        File file = new File(inPathName, fileName);
        
        return readModelLinks(file);

    }
    
    private ArrayList<ModelLink> readModelLinks(File file) {
        
        ArrayList<ModelLink> links = new ArrayList<ModelLink>();

        try {
            BufferedReader reader = this.createReader(file);
            String line = reader.readLine();
            line = reader.readLine();
            while (line != null) {
                // Uses the shared node table, so readModelNodes must have been called first;
                // otherwise modelNodes is null and the lookup fails.
                ModelLink link = this.createModelLink(modelNodes, line);
                links.add(link);
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            logger.fatal("Error reading model link file.");
            throw new RuntimeException(e);
        }

        // Links keep file order, with no sorting by the sequence column.
        logger.info("Read in " + links.size() + " model links");

        return links;

    }


    /**
     * Returns a BufferedReader that reads from the given file.
     */
    private BufferedReader createReader(File file) {

        // A missing file shows up as FileNotFoundException, a kind of IOException, and is rethrown
        // unchecked after logging.
        logger.info("Opening file " + file);
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader reader = new BufferedReader(fileReader);
            return reader;
        } catch (IOException e) {
            logger.fatal("Could not open file" + file);
            throw new RuntimeException(e);
        }
    }


    /**
     * Create a new AvlNode given a string representing a single line within an AVL
     * Node File.
     */
    private AvlNode createAvlNode(String line) {

        // Every field is addressed by the configured indices; any columns beyond them are ignored.
        String[] fields = line.split(",");

        Calendar time = this.getTime(fields[TIME_INDEX]);
        String trainAssign = fields[TRAINASSIGN_INDEX];
        String lineName = fields[LINENAME_INDEX];
        double latitude = Double.parseDouble(fields[LATITUDE_INDEX]);
        double longitude = Double.parseDouble(fields[LONGITUDE_INDEX]);

        AvlNode node = new AvlNode(latitude, longitude, time, trainAssign, lineName);
        return node;

    }


    /**
     * Create a new Node given a string representing a single line within an Model
     * Node File.
     */
    private Node createNode(String line) {

        // Model node columns are fixed: id in 0, longitude in 3, latitude in 4, with columns 1 and
        // 2 unused. Note that Node takes latitude before longitude, the reverse of the file order.
        String[] fields = line.split(",");
        int id = Integer.parseInt(fields[0]);
        double longitude = Double.parseDouble(fields[3]);
        double latitude = Double.parseDouble(fields[4]);

        Node node = new Node(id, latitude, longitude);
        return node;
    }


    /**
     * Create a new ModelLink given a string representing a single line within an
     * Model Link File.
     */
    private ModelLink createModelLink(Hashtable<Integer,Node> nodes, String line) {

        // Model link rows need at least 12 comma-separated fields in this fixed order, with no
        // column for a computed distance.
        String[] fields = line.split(",");

        int aId = Integer.parseInt(fields[0]);
        int bId = Integer.parseInt(fields[1]);
        int time = Integer.parseInt(fields[2]);
        int mode = Integer.parseInt(fields[3]);
        String freq = fields[4];
        int plot = Integer.parseInt(fields[5]);
        int color = Integer.parseInt(fields[6]);
        int stopA = Integer.parseInt(fields[7]);
        int stopB = Integer.parseInt(fields[8]);
        int dist = Integer.parseInt(fields[9]);
        String name = fields[10];
        int sequence = Integer.parseInt(fields[11]);

        // An id missing from the node table gives null here, and that null is passed into
        // ModelLink unchecked.
        Node a = nodes.get(aId);
        Node b = nodes.get(bId);

        ModelLink link = new ModelLink(a, b, time, mode, freq, plot, color, stopA,
                stopB, dist, name, sequence);

        return link;
    }


    /**
     * Convert a timemarker string into a Calendar.
     */
    private Calendar getTime(String s) {

        // disect the string
        String[] fields = s.split(" ");
        // The stamp is split on spaces: a date, a time, and an optional AM/PM marker as a third
        // field.
        String date = fields[0];
        String time = fields[1];

        int day, month, year, hh, mi, ss;

        if (date.contains("-")) {
            // Handle case where dates are formatted as "01-APR-08"
            String[] dateFields = date.split("-");

            day = new Integer(dateFields[0]);
            // Each month name takes three letters in the lookup string, so its index divided by 3
            // is the zero-based Calendar month; for example APR sits at index 9, and 9 / 3 = 3,
            // which is April.
            month = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC".indexOf(dateFields[1]) / 3;
            year = new Integer(dateFields[2]);
            // Two-digit years are taken as 2000 onwards, so 08 becomes 2008; four-digit years are
            // left as they are.
            if (year < 100) year += 2000;

            // Fixed offsets require a zero-padded HH:MM:SS time, so 05:07:03 gives 5, 7 and 3.
            hh = new Integer(time.substring(0,2));
            mi = new Integer(time.substring(3,5));
            ss = new Integer(time.substring(6,8));

        } else {
            // Handle case where dates are formatted as "01/29/2008"
            String[] dateFields = date.split("/");

            // Calendar months count from 0.
            month = new Integer(dateFields[0]) - 1;
            day = new Integer(dateFields[1]);
            year = new Integer(dateFields[2]);

            String[] timeFields = time.split(":");

            // Temp variable to handle case where seconds are given as "03.000"
            Double secondAsDouble;

            hh = new Integer(timeFields[0]);
            mi = new Integer(timeFields[1]);
            // Seconds are parsed as a double and truncated, so 03.000 gives 3 and 59.9 gives 59.
            secondAsDouble = new Double(timeFields[2]);

            ss = secondAsDouble.intValue();
        }

        int ampmFlag = Calendar.AM;

        // Dates in AM/PM format will be formatted as "5:07:03 AM" (3 fields)
        if (fields.length == 3) {
            String ampm = fields[2];
            
            // This converts a 12-hour clock to 24-hour: 12 AM becomes 0, 12 PM becomes 0 + 12 =
            // 12, and 5 PM becomes 17.
            if (hh == 12) hh = 0;
                if (ampm.equals("PM")) hh += 12;
                if (ampm.equals("PM")) ampmFlag = Calendar.PM;
        }
        // ...while dates in 24hr format will look as "05:07:03" (2 fields)
        else {
            // In 24-hour input the hour is already final, and only the AM/PM flag is derived from
            // it, so 13 is PM.
            if (hh >= 12) ampmFlag = Calendar.PM;
        }

        // Build the calendar
        Calendar c = new GregorianCalendar();
        // Non-lenient mode makes impossible values, such as day 32 or month -1 from an unknown
        // month name, fail when the calendar is read instead of rolling over; clear() zeroes
        // milliseconds and any unset fields.
        c.setLenient(false);
        c.clear();
        c.set(year, month, day, hh, mi, ss);
        c.set(Calendar.AM_PM,ampmFlag);

        return c;
    }
    
    
    /**
     * The row count bounds the zero-based row numbers accepted by readRoute, readProcessedRoute
     * and routeOutputFileExists.
     */
    public int getNumRoutes() {
        return routeCorrespondence.getRowCount();
    }

    
    /**
     * Rebuilds a route from the model output file that an earlier run wrote for this row. It reads
     * no AVL data, and it does not need the node table because processed links carry node ids
     * instead of Node objects.
     */
    public ModelRoute readProcessedRoute(int rowNum) {
        
        logger.info("Reading processed route data");

        String description = routeCorrespondence.getStringValueAt(rowNum+1,"description");
        String periodLabel = routeCorrespondence.getStringValueAt(rowNum+1,"timePeriod");
        String modelName = routeCorrespondence.getStringValueAt(rowNum+1,"modelName");

        String modelFileOutName =routeCorrespondence.getStringValueAt(rowNum+1,"modelFileOut");      
        File modelFileOut = new File(outPathName, modelFileOutName);
        
        TimePeriod period = new TimePeriod(rb, periodLabel);
        ModelRoute route = new ModelRoute(description,
                                        period,
                                        modelName);

        // Read in model links and add to route
        ArrayList<ModelLink> modelLinks = readProcessedModelLinks(modelFileOut);
        route.setModelRoute(modelLinks);

        // Return route
        return route;

    }
    
    
    
    /**
     * Resolves the same output path that readProcessedRoute reads, so callers can test for it
     * before reading a row.
     */
    public boolean routeOutputFileExists(int rowNum) {
        
        String modelFileOutName =routeCorrespondence.getStringValueAt(rowNum+1,"modelFileOut");      
        File modelFileOut = new File(outPathName, modelFileOutName);           
        return modelFileOut.exists();
    }

    
    private ArrayList<ModelLink> readProcessedModelLinks(File file) {
        
        ArrayList<ModelLink> links = new ArrayList<ModelLink>();
        ProcessedModelLink link;
        
        // Certain fields are in different column locations in the legacy format,
        // so figure out here whether to use the legacy or new format function depending
        // on what the readLegacyOutputFormat property is set to.
        boolean readLegacyFormat = false;
        // Any value other than true in any letter case selects the current format.
        String formatProperty = ResourceUtil.getProperty(rb, "readLegacyOutputFormat");
        if (formatProperty.equalsIgnoreCase("true")) readLegacyFormat = true;

        try {
            BufferedReader reader = this.createReader(file);
            String line = reader.readLine();
            line = reader.readLine();
            while (line != null) {
                // The format is fixed once per file, so a file cannot mix legacy and current rows.
                if (readLegacyFormat) link = this.createProcessedModelLinkFromLegacy(line);
                else link = this.createProcessedModelLink(line);
                links.add(link);
                line = reader.readLine();
            }
            
            reader.close();
        } catch (IOException e) {
            logger.fatal("Error reading processed model link file.");
            throw new RuntimeException(e);
        }

        logger.info("Read in " + links.size() + " processed model links");

        return links;

    }

    
    /**
     * Create a new ProcessedModelLink given a string representing a single line within an
     * Model Link File.
     */
    private ProcessedModelLink createProcessedModelLink(String line) {

        // The current format has a computed distance in column 10, which shifts the name and
        // sequence one column right compared with the raw model link file.
        String[] fields = line.split(",");
        
        // Fields from original model route file
        int aId = Integer.parseInt(fields[0]);
        int bId = Integer.parseInt(fields[1]);
        int time = Integer.parseInt(fields[2]);
        int mode = Integer.parseInt(fields[3]);
        String freq = fields[4];
        int plot = Integer.parseInt(fields[5]);
        int color = Integer.parseInt(fields[6]);
        int stopA = Integer.parseInt(fields[7]);
        int stopB = Integer.parseInt(fields[8]);
        int dist = Integer.parseInt(fields[9]);
        float distCalc = Float.parseFloat(fields[10]);
        String name = fields[11];
        int sequence = Integer.parseInt(fields[12]);
        
        // Extra processed link fields
        int numObs = Integer.parseInt(fields[14]);
        boolean allMissing = Boolean.parseBoolean(fields[15]);
        float avgSpeed = Float.parseFloat(fields[16]);
        float minSpeed = Float.parseFloat(fields[17]);
        float maxSpeed = Float.parseFloat(fields[18]);
        float avgTime = Float.parseFloat(fields[20]);
        float minTime = Float.parseFloat(fields[21]);
        float maxTime = Float.parseFloat(fields[22]);
 
        ProcessedModelLink link = new ProcessedModelLink(aId, bId, time, mode, freq, plot, color,
                stopA, stopB, dist, name, sequence, distCalc, numObs, allMissing,
                avgSpeed, minSpeed, maxSpeed, avgTime, minTime, maxTime);

        return link;
    }

    /**
     * Create a new ProcessedModelLink given a string representing a single line within an
     * Model Link File.  This function loads the legacy file format, where certain
     * fields are in different columns.
     */
    private ProcessedModelLink createProcessedModelLinkFromLegacy(String line) {

        // Legacy rows have no computed distance column, so every later field sits one column to
        // the left of the current format.
        String[] fields = line.split(",");
        
        // Fields from original model route file
        int aId = Integer.parseInt(fields[0]);
        int bId = Integer.parseInt(fields[1]);
        int time = Integer.parseInt(fields[2]);
        int mode = Integer.parseInt(fields[3]);
        String freq = fields[4];
        int plot = Integer.parseInt(fields[5]);
        int color = Integer.parseInt(fields[6]);
        int stopA = Integer.parseInt(fields[7]);
        int stopB = Integer.parseInt(fields[8]);
        int dist = Integer.parseInt(fields[9]);
        // Legacy files only stored the rounded link distance, so recompute it
        // here to 2 decimal places, with a minimum of 0.01.
        float distCalc = Math.max(dist / (float)100.0, (float)0.01);
        
        String name = fields[10];
        int sequence = Integer.parseInt(fields[11]);
        
        // Extra processed link fields
        int numObs = Integer.parseInt(fields[13]);
        boolean allMissing = Boolean.parseBoolean(fields[14]);
        float avgSpeed = Float.parseFloat(fields[15]);
        float minSpeed = Float.parseFloat(fields[16]);
        float maxSpeed = Float.parseFloat(fields[17]);
        float avgTime = Float.parseFloat(fields[19]);
        float minTime = Float.parseFloat(fields[20]);
        float maxTime = Float.parseFloat(fields[21]);
    
        ProcessedModelLink link = new ProcessedModelLink(aId, bId, time, mode, freq, plot, color,
                stopA, stopB, dist, name, sequence, distCalc, numObs, allMissing,
                avgSpeed, minSpeed, maxSpeed, avgTime, minTime, maxTime);

        return link;
    }

}
