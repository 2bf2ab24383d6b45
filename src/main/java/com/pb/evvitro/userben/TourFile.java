/*
 * Loads a tour model output file into a list of TourRecord objects, keeping only records whose
 * ptaz and ataz both lie at or below maxInternalTaz and whose tpurp matches the requested purpose.
 * openFile must come before readData, which closes the stream when it finishes, so another read
 * needs another openFile. sortRecords, getNumberOfZones and getNumberOfMarkets then work on that
 * same list, which getRecords returns directly.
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
 * This class reads the TourMC file.
 */
public class TourFile implements SFModelFile{

    protected static Logger logger = Logger.getLogger("com.pb.evvitro.common");
    private File file;
    private BufferedReader inStream;
    protected ArrayList records;
    private int maxInternalTaz = 981;

    /**
     * Constructor.
     */
  public TourFile() {
      super();
  }

  public void openFile(String fileName) throws IOException {
    logger.debug("Opening SFTOURMC input file: " +fileName);
    try {
      inStream = new BufferedReader(new FileReader(fileName));
    }
    catch (IOException e) {
      logger.error("Error opening: " +fileName);
      throw e;
    }
  }

  /**
   * Builds a new list on each call, so records from an earlier read are discarded; each line is
   * split on commas, whitespace and double quotes before TourRecord parses it.
   */
  public void readData(byte tourPurpose) throws IOException {
     String recString;
     String delimSet = ", \t\n\r\f\"";
     records = new ArrayList();
     int lineNumber = 0;
     while ((recString = inStream.readLine()) != null) {
       ++lineNumber;
       if ((lineNumber<=10) || ((lineNumber % 10000) == 0))
           logger.info("Reading line " +lineNumber);
       StringTokenizer st = new StringTokenizer(recString, delimSet);
       TourRecord tr = new TourRecord();
       tr.setRecord(st);
       if ((tr.getPtaz() <= this.maxInternalTaz) && (tr.getAtaz() <= this.maxInternalTaz)) // only use internal trips
         if (tr.tpurp == tourPurpose)
          records.add(tr);
     }
      inStream.close();
  }
  public ArrayList getRecords() {
    return records;
  }
  public void sortRecords() {
    logger.info("Sorting records");
    Collections.sort(records);
  }

  /**
   * Returns the largest ptaz or ataz among the kept records, or 0 if none were kept; the filter in
   * readData caps this value at maxInternalTaz.
   */
  public int getNumberOfZones() {
    int maxTaz = 0;
    Iterator it = records.iterator();
    while (it.hasNext()) {
      TourRecord tr = (TourRecord) it.next();
      int ptaz = tr.getPtaz();
      int ataz = tr.getAtaz();
      maxTaz = Math.max(Math.max(ptaz,ataz), maxTaz);
    }
    return maxTaz;
  }

  /**
   * Returns the largest market number among the kept records, or 0 when the list is empty.
   */
  public int getNumberOfMarkets() {
    int maxSegment = 0;
    Iterator it = records.iterator();
    while (it.hasNext()) {
      TourRecord tr = (TourRecord) it.next();
      int segment = tr.getMarket();
      maxSegment = Math.max(maxSegment,segment);
    }
    return maxSegment;
  }

  public static void main(String[] args) throws IOException {
    // Requires exactly two arguments: the file name and the tour purpose number.
    if (args==null || args.length!=2) {
      logger.fatal("Program Usage: java TourFile fileName");
      logger.fatal("where filename is the path and name of the");
      logger.fatal("sftourmc.exe output file");
      logger.fatal("and tourPurposeNumber is the number of the tour purpose");
      System.exit(1);
    }
    TourFile tf = new TourFile();
    try {
        tf.openFile(args[0] );
        tf.readData((new Integer(args[1])).byteValue());
    }
    catch(IOException e) {
      logger.error("IOException");
      throw e;
    }
  }
}
