package com.pb.evvitro.avl;

import com.pb.common.datafile.TableDataSet;
import com.pb.common.util.ResourceUtil;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Builds one model route per distinct link name and labels its links with segment names from the
 * correspondence table.
 */
public class SegmentCorresponder 
{
    protected static Logger logger = Logger.getLogger(SegmentCorresponder.class);
	
    // Objects used to manage input and output data.
    private DataReader reader;
    private DataWriter writer;
    
    // Segment names with A and B nodes from the segment-route correspondence file. 
    // These are used to label segments on model routes.
    private TableDataSet segments;
    
    // A model route is a collection of links, built from the link records.
    private ArrayList<ModelRoute> routes;
    
    // All Link records are read into a single collection, to be processed into model routes.
    private ArrayList<ModelLink> links;

    
    /**
     * Construct the object using properties from the named resource bundle.
     */
	public SegmentCorresponder(String resourceBundleName)
    {
    	ResourceBundle rb = ResourceUtil.getResourceBundle(resourceBundleName);
    	reader = new DataReader (rb);
    	writer = new DataWriter (rb);
    }

	
    public void readData () 
    {
    	segments = reader.readSegmentTable();
    	reader.readModelNodes();
    	links = reader.readModelLinks("links.file");
    }
    

    /**
     * Build routes out of the links 
     */
    public void createRoutes ()
    {
    	logger.info("Creating model routes.");
    	
    	// get list of route names
		TreeSet<String> routeNames = new TreeSet<String>();
		// The sorted set gives each route name once, so routes are created in alphabetical order.
		for (int i=0; i < links.size(); i++) 
		{
			ModelLink link = links.get(i);
			routeNames.add(link.getName());
		}
		
		// initialize routes collection
    	routes = new ArrayList<ModelRoute>(routeNames.size());
		
		// get each route and add to routes collection
		for (String thisName : routeNames)
		{
			// Each route receives the full link list along with its name.
			ModelRoute thisRoute = new ModelRoute(links, thisName);
			routes.add(thisRoute);
		}
    }
    
    
    /**
     * Label routes for each of the segments 
     */
    public void tagLinks ()
    {
    	// Parallel columns, where entry i of each array describes the same segment.
    	String[] segmentName = segments.getColumnAsString("segmentName");
    	int[] aNode = segments.getColumnAsInt("aNode");
    	int[] bNode = segments.getColumnAsInt("bNode");

    	// set all the segment names for each route
    	for (ModelRoute route : routes)
    	{
    		// Every segment is offered to every route, whether or not the route uses its nodes.
    		for (int i=0; i < segmentName.length; i++) 
    			route.setSegmentNames(aNode[i], bNode[i], segmentName[i]);
    	}
    }
    
    
    public void writeOutput()
    {
    	writer.writeSegmentCorrespondence(routes);
    }
    
	

    /**
     * Main method for the program starts here.
     */
    public static void main (String[] args) 
    {
    	// A missing argument throws ArrayIndexOutOfBoundsException.
    	String resourceBundleName = args[0];
    	logger.info("Running Segment Corresponder for resource bundle "+resourceBundleName);
    	
    	SegmentCorresponder sc = new SegmentCorresponder(resourceBundleName);
    	// Order matters. createRoutes needs the links, and tagLinks needs both the segments and
    	// the routes.
    	sc.readData();
    	sc.createRoutes();
    	sc.tagLinks();
    	sc.writeOutput();
    	
		logger.info("Finished with segment correspondence.");
    }
    
}
