/*
 * Reads a comma- or whitespace-separated text file line by line, parses each line into a
 * TripRecord, and keeps only trips whose origin and destination are internal and whose purpose
 * matches the one requested. openFile must run before readData, which consumes and closes the
 * stream. The other accessors work on the list readData builds, which is null before the first
 * read. Sorting orders trips by origin, then destination, then market.
 */
package com.pb.evvitro.userben;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class provides an interface for the SFTRIPMC.EXE output file.
 * 
 * @param openFile(String fileName) Method to open input file.
 * @param readData() Method to read the data.
 */
public class TripFile implements SFModelFile {

    protected static Logger logger = Logger.getLogger("com.pb.evvitro.common");

	private File file;
    private BufferedReader inStream;
    protected ArrayList records;

    /**
     * Zones above 981 count as external; TripRecord uses the same limit.
     */
    private int maxInternalTaz = 981;
    
	public void openFile(String fileName) throws IOException {

		logger.debug("Opening SFTRIPMC input file: " + fileName);
		
		try {
			inStream = new BufferedReader( new FileReader(fileName));
		} 
		catch ( IOException e ) {
			logger.error("Error opening: " + fileName);
			throw e;
		}
	
	}

    /*
     * Only return records for tours with the supplied tourPurpose
     */
    public void readData(byte tourPurpose) throws IOException {
    		
    	// The comma and double quote are delimiters too, so quoted or comma-separated values still
    	// split into plain numeric tokens.
    	String delimSet = ", \t\n\r\f\"";
        String line;
		StringTokenizer st;
        TripRecord tr;
        int lineNumber = 0;

        // Each call starts a fresh list, discarding records from any earlier read.
        records = new ArrayList();
        
        while ( (line=inStream.readLine()) != null) {

            // Report the first several lines, then every 10,000 lines
            if( ++lineNumber <=10 || lineNumber%10000 == 0) {
                logger.info("Reading line " + lineNumber);
            }

            st = new StringTokenizer( line, delimSet);
            tr = new TripRecord();
            // A line with too few tokens or a non-numeric token ends the read with an exception.
            tr.setRecord(st);

            /* 
             * Only add internal tour records that match the tourpurpose number 
             * to the collection of records 
             */
            if ( !((tr.getPtaz() > maxInternalTaz) || (tr.getAtaz() > maxInternalTaz) ) ) {
              if (tr.tpurp == tourPurpose) {
                  records.add(tr);
              }
            }
            
        }
        
        inStream.close();
    }

	public ArrayList getRecords() {
		return records;
	}

    public void sortRecords() {

    	logger.info("Sorting records");
    	// TripRecord.compareTo builds the key origTaz*1000000+destTaz*100+market, so trip 12→34 in
    	// market 2 sorts as 12003402.
    	Collections.sort(records);
    	
    }
    
    /**
     * Loop through all of the records to find the max taz.
     */
    public int getNumberOfZones () {
        // Returns 0 when no records were kept.
        int maxTaz = 0;
        
        Iterator it = records.iterator();
        while ( it.hasNext() ) {
               TripRecord tr = (TripRecord) it.next();
               int ptaz = tr.getPtaz();
               int ataz = tr.getAtaz();
               maxTaz = Math.max(Math.max(ptaz, ataz), maxTaz);
       }
    
       return maxTaz;
       
    }
    
    public int getNumberOfMarkets () {
        // calculateAutoSegment yields 1 to 3, so the result is at most 3, or 0 with no records.
        int maxSegment = 0;
        
        Iterator it = records.iterator();
        while ( it.hasNext() ) {
               TripRecord tr = (TripRecord) it.next();
               int segment = tr.getMarket();
               maxSegment = Math.max(maxSegment, segment);
       }
    
       return maxSegment;
       
    }
    
    public static void main(String args[]) throws IOException {
        
        if (args == null || args.length != 2) {
            logger.fatal("Program Usage: java TripFile fileName tourPurposeNumber");
            logger.fatal("where filename is the path and name of the");
            logger.fatal("sftripmc.exe output file");
            logger.fatal("and tourPurposeNumber is the number of the tour purpose");
            System.exit(1);
        }

        TripFile tf = new TripFile();
        try {
           tf.openFile( args[0] );
           // The purpose argument is narrowed to a byte, so values above 127 wrap.
           tf.readData( new Integer(args[1]).byteValue() );
        }
        catch (IOException e) {
            logger.error("IOException" );
            throw e;
        }
     }
}
