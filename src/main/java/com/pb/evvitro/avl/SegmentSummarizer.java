package com.pb.evvitro.avl;

import com.pb.common.datafile.TableDataSet;
import com.pb.common.util.ResourceUtil;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Reads each processed route and writes one summary per segment that has observed data on that
 * route.
 */
public class SegmentSummarizer 
{
    protected static Logger logger = Logger.getLogger(SegmentSummarizer.class);
	
    // Objects used for reading and writing data
    private DataReader reader;
    private DataWriter writer;
    
    // Segment names with A and B nodes
    TableDataSet segmentTable;
    
    
    /**
     * Construct the object using properties from the named resource bundle.
     */
	public SegmentSummarizer(String resourceBundleName)
    {
    	ResourceBundle rb = ResourceUtil.getResourceBundle(resourceBundleName);
    	reader = new DataReader (rb);
    	
    	// read segment-to-route correspondence
    	segmentTable = reader.readSegmentTable();
    	
    	writer = new DataWriter (rb);		
		// The output file is opened here, so close() must run to finish it.
		writer.createSegmentOutputFile();
    }

	
    /**
     *  Read the processed routes from the previous module and summarize
     *  them by segment.  Each route is read by its index; routes without
     *  an output file are skipped.
     */
    public void processRoutes () 
    {
    	logger.info("Processing AVL Routes.");

		// process each route
		for (int i=0; i < reader.getNumRoutes(); i++) 
		{
			if ( reader.routeOutputFileExists(i) )
			{
				// read route data records
				ModelRoute r = reader.readProcessedRoute(i);
				logger.info("Processing route: "+r.getModelName());
				
				processSegments(r);
			}
			else {
				logger.info("Skipping route "+i+" because output file does not exist.");
			}
		}
		logger.info("\n");
    }
    
    /**
     * Collect the segments the route runs on that have at least one
     * non-missing link, and write them to the output file.
     */
    private void processSegments(ModelRoute route) {
		ArrayList<Segment> segments = new ArrayList<Segment>();

		// for each segment on the list, get it if there are links.
		for (int i=1; i <= segmentTable.getRowCount(); i++) 
		{
			String name = segmentTable.getStringValueAt(i, "segmentName");
			int aNode = (int) segmentTable.getValueAt(i, "aNode");
			int bNode = (int) segmentTable.getValueAt(i, "bNode"); 
			if (route.getNumLinks(aNode, bNode) > 0) 
			{
				Segment s = new Segment(name, aNode, bNode, route);
				// Kept only if at least one link is non-missing. A segment with 4 links all
				// missing is dropped.
				if (s.getNumMissing() < s.getNumLinks()) {
					segments.add(s);
				}
			}
		}
		// A route with no qualifying segment writes nothing.
		if (segments.size() > 0) 
		{
			logger.info("Route appears on " + segments.size()+ " segments.\n");
			writer.writeProcessedModelSegments(segments);
		}
		logger.info("\n");
	}
   
    public void close ()
    {
    	writer.closeSegmentWriter();
    }
    
	

    /**
     * Main method for the program starts here.
     */
    public static void main (String[] args) 
    {
    	// A missing argument throws ArrayIndexOutOfBoundsException.
    	String resourceBundleName = args[0];
    	logger.info("Running AVL processor for resource bundle "+resourceBundleName);
    	
    	SegmentSummarizer segSum = new SegmentSummarizer(resourceBundleName);
    	segSum.processRoutes();
    	segSum.close();
    	
		logger.info("Finished summarizing segments with resource bundle "+resourceBundleName+".\n\n\n");
    }
    



}
