/*
 * Reads AVL data for each route, cleans it and writes node, link, route and segment outputs. The
 * constructor loads a resource bundle, builds a DataReader that reads model nodes right away, and
 * builds a DataWriter from the same bundle. main must call initializeOutput, then processRoutes,
 * then close. processRoutes runs a fixed series of RoutePair steps on each route and writes output
 * only for routes that still have complete runs. Each route that is written then has its segments
 * checked through processSegments.
 */
package com.pb.evvitro.avl;

import com.pb.common.datafile.TableDataSet;
import com.pb.common.util.ResourceUtil;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class AvlDataProcessor {
    

    protected static Logger logger = Logger.getLogger(AvlDataProcessor.class);
    private DataReader reader;
    private DataWriter writer;
    
    public AvlDataProcessor(String resourceBundleName) {
        ResourceBundle rb = ResourceUtil.getResourceBundle(resourceBundleName);
        reader = new DataReader(rb);
        // Model nodes are read once, here, before processRoutes reads any route.
        reader.readModelNodes();
        writer = new DataWriter(rb);
    }
    
    /**
     * For each route in the AVL data, process the route.
     */
    public void processRoutes() {
        logger.info("Processing AVL Routes.");
        for (int i=0; i < reader.getNumRoutes(); i++) {
            logger.info("Processing route " + (i+1) + " of " + reader.getNumRoutes());
            RoutePair r = reader.readRoute(i);
            // A route with no AVL nodes skips every step below, and nothing is written for it.
            if (r.getAvlNodes().size() > 0) {
                // These steps run in this order on the same RoutePair before anything is written.
                r.sortAvlRoute();
                r.processLinks();
                r.correctEndpointSpeeds();
                r.addMissingValuesForAllPasses();
                r.replaceMissingValuesWithAverage();
                // The run count is checked after the cleanup steps, so a route can have AVL nodes
                // and still write nothing.
                if (r.getNumRuns() > 0) {
                    writer.writeAvlNodes(r.getAvlOutputFile(), r.getAvlNodes());
                    writer.writeModelLinks(r.getModelOutputFile(), r.getModelLinks());
                    writer.writeModelRoute(r);
                    processSegments(r);
                }
                else
                    logger.info("Skipping route because no complete runs.");
            }
            else
                logger.info("Skipping route because no valid AVL nodes found.");
            logger.info("\n");
        }
        logger.info("\n");
    }
    
    /**
     * Loop through segment table to process segment information for route.
     * @param route
     */
    public void processSegments(RoutePair route) {
        logger.info("Processing segments.");
        ArrayList<Segment> segments = new ArrayList<Segment>();
        // The segment table is read through the reader again for each route passed in.
        TableDataSet segmentTable = reader.readSegmentTable();
        // TableDataSet rows start at 1, so the loop runs from 1 to getRowCount inclusive.
        for (int i = 1; i<= segmentTable.getRowCount(); i++) {
            String name = segmentTable.getStringValueAt(i, "segmentName");
            // The node values are cast to int, so any fractional part is dropped.
            int aNode = (int) segmentTable.getValueAt(i, "aNode");
            int bNode = (int) segmentTable.getValueAt(i, "bNode");
            if (route.getNumLinks(aNode,bNode) > 0) {
                Segment s = new Segment(name,aNode,bNode,route);
                // A segment is kept only if at least one of its links is not missing. For example,
                // 3 links with 3 missing drops it, but 3 links with 2 missing keeps it.
                if (s.getNumMissing() < s.getNumLinks())
                    segments.add(s);
            }
        }
        // If no segment qualifies, writeModelSegments is not called.
        if (segments.size() > 0) {
            logger.info("Valid observations appear on " + segments.size() + " segments.");
            writer.writeModelSegments(segments);
        }
        logger.info("\n");
    }
    
    
    
    /**
     * main calls this before processRoutes, so both output files exist before any route writes to
     * them.
     */
    public void initializeOutput() {
        writer.createRouteOutputFile();
        writer.createSegmentOutputFile();
        logger.info("\n");
    }
    
    public void close() {
        writer.close();
    }


    /**
     * Main: To run this code:
     * java com.pb.evvitro.avl.AvlDataProcessor propertiesFile
     * @param args
     */
    public static void main(String[] args) {
        
        // Get .properties file name
        String resourceBundleName = args[0];
        logger.info("Running AVL processor for resource bundle " + resourceBundleName);
        
        // Instantiate an AvlDataProcessor
        AvlDataProcessor adp = new AvlDataProcessor(resourceBundleName);
        
        // Initialize output files
        adp.initializeOutput();

        // Read and process AVL routes
        adp.processRoutes();
        
        // Close writer
        adp.close();
        
        logger.info("Finished AVL run with resource bundle " + resourceBundleName + ".\n\n\n");
    }

}
