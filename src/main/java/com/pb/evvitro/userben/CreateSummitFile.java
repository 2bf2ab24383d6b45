/*
 * Converts a tour or trip model output file into a SUMMIT input file. main parses six arguments
 * into static fields. autoSense counts the tokens on the first line to choose TourFile or
 * TripFile, and the chosen reader loads only the records for one purpose. writeSummitFile sorts
 * those records and writes a header followed by either every record or one aggregated record per
 * run of equal ptaz, ataz and market. The static trip totals are fed only by aggregation, so they
 * stay zero when collapse is false.
 */
package com.pb.evvitro.userben;

import com.pb.common.summit.ConcreteSummitRecord;
import com.pb.common.summit.SummitFileWriter;
import com.pb.common.summit.SummitHeader;
import com.pb.common.summit.SummitRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class CreateSummitFile {
  static String inFileName;
  static String outFileName;
  static String purpName;
  static byte purpNumber;
  static boolean collapse;
  static int purpose;
  static float ivt;
  static float totalMotorized;
  static float totalTrips;
  SFModelFile sfFile;
  /**
   * Accumulates the current group while collapsing; it is replaced with a fresh record after each
   * write so its sums do not carry into the next group.
   */
  ConcreteSummitRecord aggregateRecord = new ConcreteSummitRecord();
  protected static Logger logger = Logger.getLogger("com.pb.evvitro.common");

  /**
   * Replaces sfFile with a TripFile holding only records of the given purpose; one of the two read
   * methods must run before writeSummitFile, which uses sfFile.
   */
  public void readTripFile(byte tourPurpose) throws IOException {
    sfFile = new TripFile();
    try {
      sfFile.openFile(inFileName);
      sfFile.readData(tourPurpose);
    }
    catch (IOException e) {
      throw e;
    }
  }

  public void readTourFile(byte tourPurpose) throws IOException {
    sfFile = new TourFile();
    try {
      sfFile.openFile(inFileName);
      sfFile.readData(tourPurpose);
    }
    catch (IOException e) {
      throw e;
    }
  }

  /**
   * The header's zone and market-segment counts are the largest TAZ and the largest market found
   * in the loaded records, and the same ivt fills both the transit and auto in-vehicle times.
   */
  public void writeSummitFile() throws IOException {
    SummitFileWriter fw = new SummitFileWriter();
    SummitHeader header = new SummitHeader();
    header.setTitle("EVVITRO MUNI New Starts Application");
    header.setZones(sfFile.getNumberOfZones());
    header.setMarketSegments(sfFile.getNumberOfMarkets());
    header.setTransitInVehicleTime(ivt);
    header.setAutoInVehicleTime(ivt);
    header.setPurpose(purpName);
    header.setTimeOfDay("NA");
    try {
      fw.openFile(outFileName);
      fw.writeHeader(header);
    }
    catch (IOException e) {throw e;}

    // Merging only joins consecutive records with equal ptaz, ataz and market, so one key yields a
    // single output record only if the sort places its records together.
    sfFile.sortRecords();
    int lastPtaz = 0;
    int lastAtaz = 0;
    int lastMarket = 0;
    int recordNumber = 0;
    ArrayList records = sfFile.getRecords();
    Iterator it = records.iterator();
    while (it.hasNext()) {
      SummitRecord record = (SummitRecord)it.next();
      ++recordNumber;
      if ((recordNumber <= 10) || ((recordNumber % 10000) == 0))
        logger.info("Processing record " +recordNumber);
      int ptaz = record.getPtaz();
      int ataz = record.getAtaz();
      int market = record.getMarket();
      if (!collapse) {
        fw.writeRecord(record);
      }
      else if ((recordNumber == 1) || ((lastPtaz == ptaz) && (lastAtaz == ataz) && (lastMarket ==market))) {
        aggregate(record);
      }
      else { // is aggregating and a new O/D pair is encountered so write summit record
        writeAggregateRecord(fw);
        aggregateRecord = new ConcreteSummitRecord();
        aggregate(record);
      }
      lastPtaz = ptaz;
      lastAtaz = ataz;
      lastMarket = market;
    }
    // The last group has no following group to trigger its write.
    if (collapse && recordNumber > 0)
      writeAggregateRecord(fw);
    fw.close();
  }

  /**
   * Writes the current group, with expAuto averaged and the transit shares weighted.
   */
  private void writeAggregateRecord(SummitFileWriter fw) throws IOException {
    // expAuto was summed across the group; dividing by the group's motorized trips gives a
    // per-trip value. A group of only non-motorized trips keeps its sum.
    if (aggregateRecord.getMotorizedTrips() > 0)
      aggregateRecord.setExpAuto(aggregateRecord.getExpAuto() / aggregateRecord.getMotorizedTrips() );
    // need to apply motorized weighting to the transitShareOfXXXX attributes
    float tripsWithWalkAccess = aggregateRecord.getMotorizedTrips() * aggregateRecord.getWalkTransitAvailableShare();
    // For a group of two records with 2 and 3 motorized trips and walk shares 0.4 and 0.6,
    // aggregate leaves a summed share of 1.0 and a walk availability of 1.0, so the written share
    // is 1.0 / 5 = 0.2.
    if (tripsWithWalkAccess > 0)
      aggregateRecord.setTransitShareOfWalkTransit(aggregateRecord.getTransitShareOfWalkTransit() / tripsWithWalkAccess);
    float tripsWithDriveOnlyAccess = aggregateRecord.getMotorizedTrips() * aggregateRecord.getDriveTransitOnlyShare();
    if (tripsWithDriveOnlyAccess > 0)
      aggregateRecord.setTransitShareOfDriveTransitOnly(aggregateRecord.getTransitShareOfDriveTransitOnly() / tripsWithDriveOnlyAccess);
    fw.writeRecord(aggregateRecord);
  }

  /**
   * Sums trips, motorized trips, expAuto and both transit shares into aggregateRecord; each
   * availability share is set to 1.0 once any member has a positive value and is otherwise left
   * unchanged.
   */
  private void aggregate(SummitRecord rec) {
    aggregateRecord.setPtaz(rec.getPtaz());
    aggregateRecord.setAtaz(rec.getAtaz());
    aggregateRecord.setMotorizedTrips(aggregateRecord.getMotorizedTrips() + rec.getMotorizedTrips());
    aggregateRecord.setTrips(aggregateRecord.getTrips() + rec.getTrips());
    aggregateRecord.setMarket(rec.getMarket());
    aggregateRecord.setExpAuto(aggregateRecord.getExpAuto() + rec.getExpAuto());
    if (rec.getWalkTransitAvailableShare() > 0)
      aggregateRecord.setWalkTransitAvailableShare((float)1.0);
    aggregateRecord.setTransitShareOfWalkTransit(aggregateRecord.getTransitShareOfWalkTransit() + rec.getTransitShareOfWalkTransit());
    if (rec.getDriveTransitOnlyShare() > 0)
      aggregateRecord.setDriveTransitOnlyShare((float)1.0);
    aggregateRecord.setTransitShareOfDriveTransitOnly(aggregateRecord.getTransitShareOfDriveTransitOnly() + rec.getTransitShareOfDriveTransitOnly());

    totalMotorized = totalMotorized + rec.getMotorizedTrips();
    totalTrips = totalTrips + rec.getTrips();
  }

  /**
   * Returns 1 when the first line splits into exactly 50 tokens on commas, whitespace and double
   * quotes, and 2 for any other count; main treats 1 as a tour file and 2 as a trip file. Only the
   * first line is read, and the reader is closed before returning.
   */
  public byte autoSense(String fileName) throws IOException{
    //=========================================================================
    // open the input stream
    //=========================================================================
    logger.debug("Auto sensing input file: " +fileName);
    BufferedReader inStream;
    try {
      inStream = new BufferedReader(new FileReader(fileName));
    }
    catch (IOException e) {
      logger.error("Error opening: " +fileName);
      throw e;
    }


    //=========================================================================
    // count the tokens of the first record to tell tour files from trip files
    //=========================================================================
    StringTokenizer st;
    String recString;

    recString = inStream.readLine();
    String delimSet = ", \t\n\r\f\"";
    st = new StringTokenizer(recString, delimSet);
    logger.debug("Tokens = " +st.countTokens());
    inStream.close();
    if (st.countTokens() == 50)
        return 1;
    else
        return 2;
  }


  public static void main(String[] args) throws IOException {
    if (args.length < 6) {
      logger.fatal("Usage:  java CreateSummitFile  inFileName outFileName purpName purpNumber ivt true/false");
      logger.fatal("Where:");
      logger.fatal("inFileName is the name of the sftripmc or tourmc input file to read");
      logger.fatal("outFileName is the name of the summit input file to create");
      logger.fatal("purpName is the name of the trip purpose");
      logger.fatal("purpNumber is the corresponding trip purpose number in the sftripmc or sftourmc input file");
      logger.fatal("ivt is the in-vehicle time to write to the summit header record");
      logger.fatal("true/false - use true to aggregate the trip records by i,j,s");
      System.exit(1);
    }
    inFileName = args[0];
    outFileName = args[1];
    purpName = args[2];
    // byteValue keeps only the low eight bits, so a purpose number above 127 wraps; for example,
    // 300 becomes 44.
    purpNumber = (new Integer(args[3])).byteValue();
    ivt = (new Float(args[4]));
    // Parsing yields true only for the text true in any letter case, so any other sixth argument
    // turns collapsing off.
    collapse = (new Boolean(args[5]));
    try {
        CreateSummitFile sf = new CreateSummitFile();
        if (sf.autoSense(inFileName) == 1) {
          logger.info("Reading tour file " +inFileName);
          sf.readTourFile(purpNumber);
        }
        else {
            logger.info("Reading trip file " +inFileName);
            sf.readTripFile(purpNumber);
        }
        logger.info("Writing Summit input file " +outFileName);
        sf.writeSummitFile();
    }
    catch (IOException e) {
      logger.fatal("Fatal problem running CreateSummitFile");
      throw e;
    }
    logger.info("Total aggregated motorized trips=" +totalMotorized);
    logger.info("Total aggregated trips=" +totalTrips);
    logger.info("Success");
  }
}
