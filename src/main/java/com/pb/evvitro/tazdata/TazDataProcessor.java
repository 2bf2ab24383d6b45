package com.pb.evvitro.tazdata;

import com.pb.common.datafile.CSVFileReader;
import com.pb.common.datafile.CSVFileWriter;
import com.pb.common.datafile.DBFFileWriter;
import com.pb.common.datafile.TableDataFileReader;
import com.pb.common.datafile.TableDataSet;
import com.pb.common.util.ResourceUtil;
import com.pb.evvitro.common.DelimitedFileWriter;
import com.pb.evvitro.common.FixedFormatFileReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The TazDataProcessor performs all tasks related to creating
 * TAZ-level file of model variables.
 * 
 **/
public class TazDataProcessor {
    
    protected static Logger logger = Logger.getLogger(TazDataProcessor.class);

    // General input
    protected ResourceBundle rb;
    protected TableDataSet tazKey;
    protected Hashtable <String, TableDataSet> inputData;

    // Specific inputs
    protected int firstNonSfZone;
    protected int numZonesInsideSf;
    protected int numZonesOutsideSf;
    protected int numExternalStations;
    
    // ZMAST-specific inputs
    protected int zmastSfTazConversion;
    
    // Misc
    protected Hashtable<Integer, Integer> sfMtcTazEquiv;
    
    // Fields
    protected String sfzonesIndex;
    protected String districtField;
    protected String mtcTazField;
    protected String hhField;     // population
    protected String empField;    // employment

    /**
     * Construct a TazDataProcessor.
     */
    public TazDataProcessor()  {
        logger.info("Creating TAZ Processor.");
    }

    /**
     *  Reads in required input data.
     */
    protected void readInputData() {   
        readBasicInputData();
    }
    
    /**
     * Reads in table of TAZkey data and table input data used for all files.
     */
    protected void readBasicInputData() {
        logger.info("Reading input data");
        
        // The bundle must load before readTable, which reads file names and index columns from it.
        rb = ResourceUtil.getResourceBundle("tazdata");   
        
        // Read field names
        sfzonesIndex = ResourceUtil.getProperty(rb,"sfzonesIndex");
        districtField = ResourceUtil.getProperty(rb,"districtField");
        mtcTazField = ResourceUtil.getProperty(rb,"mtcTazField");
        hhField = ResourceUtil.getProperty(rb,"hhField");
        empField = ResourceUtil.getProperty(rb,"empField");

        // Each table is indexed on its ID column so getValue can find rows by zone ID.
        tazKey = readTable("tazkey", "tazkeyIndex", "CSV");
        TableDataSet sfzones = readTable("sfzones", "sfzonesIndex", "CSV");
        TableDataSet zmast = readTable("zmast", "zmastIndex", "FixedFormat");
        TableDataSet azlos= readTable("azlos", "azlosIndex", "FixedFormat");
        TableDataSet enroll= readTable("enroll", "enrollIndex", "FixedFormat");
        
        inputData = new Hashtable();
        inputData.put("sfzones", sfzones);
        inputData.put("zmast", zmast);
        inputData.put("azlos", azlos);
        inputData.put("enroll", enroll);
      
        firstNonSfZone = ResourceUtil.getIntegerProperty(rb,"firstNonSfZone");
        zmastSfTazConversion = ResourceUtil.getIntegerProperty(rb,"zmastSfTazConversion");
        numZonesInsideSf = ResourceUtil.getIntegerProperty(rb,"numZonesInsideSF");
        numZonesOutsideSf = ResourceUtil.getIntegerProperty(rb,"numZonesOutsideSF");
        numExternalStations = ResourceUtil.getIntegerProperty(rb,"numExternalStations");
       
        logger.info("Input information:");
        logger.info("  firstNonSfZone=        "+firstNonSfZone);
        logger.info("  zmastSfTazConversion= +"+zmastSfTazConversion);
        logger.info("  numZonesInsideSf=      "+numZonesInsideSf);
        logger.info("  numZonesOutsideSf=     "+numZonesOutsideSf);
        logger.info("  numExternalSTations=   "+numExternalStations);
        
    }
    
    /**
     * Reads a table from the file named by a property and indexes it
     * on the column named by another property.
     */
    protected TableDataSet readTable( String fileProperty, String indexProperty, String type) {
        TableDataSet inTable = new TableDataSet();
        
        // Read specified table
        String inFile = new String(ResourceUtil.getProperty(rb,fileProperty));
        try {
            logger.info("Reading file "+inFile);
            TableDataFileReader reader;
            // An unrecognised type throws RuntimeException, which is not caught below and so ends
            // the run differently from a read error.
            if (type.equals("CSV")) {
                reader = new CSVFileReader();
            }
            else if (type.equals("FixedFormat")){
                reader = new FixedFormatFileReader();   
            }
            else {
                throw new RuntimeException("Reader type must be CSV or FixedFormat");
            }
            inTable = reader.readFile(new File(inFile));
            
        }
        catch (IOException e) {
            logger.error("Error reading from file " + inFile);
            // A read failure stops the whole process instead of continuing with an empty table.
            System.exit(1);
        }
        logger.info("  "+ inTable.getRowCount() + " records read.");
        
        // Build index
        String index = new String(ResourceUtil.getProperty(rb,indexProperty));
        // A missing index column name fails here, before any processing.
        inTable.buildIndex(inTable.getColumnPosition(index));

        return inTable;
    }

    /**
     * Creates a zero-valued table that forms the basis for the final
     * TAZ data file.
     */
    protected TableDataSet createBlankTable(String[] columnLabels, int numRows) {
        logger.info("Creating blank output table.");
        
        int numCols = columnLabels.length;
        float[][] zeros = new float[numRows][numCols];
        for (int i=0; i<numRows; i++){
            for (int j=0; j<numCols; j++){
                zeros[i][j] = (float) 0.0;
            }
        }
        
        TableDataSet table = TableDataSet.create(zeros,columnLabels);
        
        logger.info("  Table created with "+table.getRowCount()+" rows, and "+table.getColumnCount()+" columns.");
        return table;
        
    }
    /**
     * Create combined ID numbers for geographic zones
     */
    protected int[] createCombinedTazIds(String table1, String index1, int start1, String table2, String index2, int start2) {
        logger.info("Creating an array of combined TAZ IDs.");
        ArrayList <Integer> ids = new ArrayList();
        
        // First table
        TableDataSet sfzones = inputData.get(table1);
        // Rows are 1-based and the bound is inclusive. All sfzones rows from start1 onward come
        // first, which fillOutputTable depends on.
        for (int i=start1; i<=sfzones.getRowCount(); i++) {
            int value = (int) sfzones.getValueAt(i, index1);
            ids.add(value);
        }
        
        // Second table
        TableDataSet zmast = inputData.get(table2);
        // zmast rows before row start2 are skipped. The IDs from both tables together should equal
        // the blank table's row count for the ID column to line up.
        for (int i=start2; i<=zmast.getRowCount(); i++) {
            int value = (int) zmast.getValueAt(i, index2);
            // zmast IDs are MTC IDs, so they are shifted into combined numbering here.
            value = getCombinedTazId(value); // Rescale to combined Taz ID
            ids.add(value);
        }
        
        logger.info("  Added "+ids.size()+" TAZ IDs.");
        
        int[] idArray = new int[ids.size()];
        for (int i=0; i<idArray.length; i++){
            idArray[i] = ids.get(i);
        }
        return idArray;
    }
    
    /**
     * Fills in the values in the zero-filled output table that forms the basis of the final
     * TAZ data file.
     */
    protected TableDataSet fillOutputTable(TableDataSet table, String zoneIndex){
        logger.info("Filling output table based on correspondence in tazkey");
 
        // Get factors and fill in numbers for each field in the output table
        // j is the row number in tazKey
        // i is the row number in table        
        for (int j=1; j<=tazKey.getRowCount(); j++){

            // Get factor and output fields
            String outputField = tazKey.getStringValueAt(j,"OutputField");
            float sfFactor = tazKey.getValueAt(j,"SFFactor");
            float nonSfFactor = tazKey.getValueAt(j,"nonSFFactor");
            
            // The tazKey row naming the zone ID column is skipped, so the combined IDs filled in
            // earlier are not overwritten.
            if (!outputField.equals(zoneIndex)){
                          
                int position = table.getColumnPosition(outputField);
                logger.info("  Creating output field "+ outputField +" at position " + position);
                
                for (int i=1; i<=table.getRowCount();i++){
                    
                    // The zone ID is stored as a float and truncated back to int, so IDs must be
                    // exact whole numbers.
                    int comboTaz = (int) table.getValueAt(i,zoneIndex);
                    float value = 0;
                    // This tests the row position, not the zone ID. It relies on
                    // createCombinedTazIds putting every sfzones ID first and on numZonesInsideSf
                    // matching the number of sfzones rows read.
                    if (i<=numZonesInsideSf) {
                        value = sfFactor * getSfValue(j, comboTaz);
                    }
                    else {
                        value = nonSfFactor * getNonSfValue(j, comboTaz); 
                    }
                    table.setValueAt(i, position, value);              
                }

            }
  
        }
        
        return table;
    }

    /**
     * Get value for field in SF zone
     */
    protected float getSfValue(int tazKeyRow, int comboTaz){
        String tableName = tazKey.getStringValueAt(tazKeyRow,"SFZoneTable");
        String fieldName = tazKey.getStringValueAt(tazKeyRow,"SFZoneField");
        
        // Set taz ID to be combined if field comes from sfzones, baseyear, or calculated
        // tables, otherwise use mtc taz ID
        int taz = 0;
        // sfzones, baseyear and calculated are keyed by combined TAZ ID. Every other table is
        // looked up by MTC TAZ ID through getMtcTazId.
        if (tableName.equals("sfzones")||tableName.equals("baseyear")||tableName.equals("calculated")) {
            taz = comboTaz;
        }
        else {
            taz = getMtcTazId(comboTaz);
        } 

        float value = getValue(tableName, fieldName, taz);
        return value;
    }
    
    /**
     * Get value for field outside of SF
     */
    protected float getNonSfValue(int tazKeyRow, int comboTaz){
        String tableName = tazKey.getStringValueAt(tazKeyRow,"nonSfZoneTable");
        String fieldName = tazKey.getStringValueAt(tazKeyRow,"nonSfZoneField");
        
        // Set taz ID to be combined if field comes from sfzones, baseyear, or calculated
        // tables, otherwise use mtc taz ID        
        int taz = 0;
        // Same rule as getSfValue: only these three tables use the combined ID directly.
        if (tableName.equals("sfzones")||tableName.equals("baseyear")||tableName.equals("calculated")) {
            taz = comboTaz;
        }
        else {
            taz = getMtcTazId(comboTaz);
        } 
        
        float value = getValue(tableName, fieldName, taz);
        return value;
    }
    
    /**
     * Get value for field in input data table.
     */
    protected float getValue(String tableName, String fieldName, int taz){
        // The table name "constant" returns 1 whatever the field name, so a tazKey row can give a
        // fixed value through its SF or non-SF factor alone.
        if (tableName.equalsIgnoreCase("constant")) return (float) 1.0;
        
        float totValue = 0;
        // The field spec is a ":"-separated list of terms that are added together. A term may be
        // "<c><number>>NAME", where the first character is dropped and the rest is parsed as the
        // term's multiplier, and NAME may start with "-" to subtract it. For example,
        // "x2>POP:-EMP" yields 2*POP - EMP.
        String[] fields = fieldName.split(":");
        
        // A table name not present in inputData contributes nothing, so the result stays 0.
        TableDataSet table = inputData.get(tableName);
        
        // Finds table in the input data
        if (table != null){
            
           // Finds row number corresponding to taz ID in table
           int row = table.getIndexedRowNumber(taz);

           // Adds values from fields
           for (int i=0; i < fields.length; i++){
               float factor = (float) 1.0; // optional factor for field
               String name = ""; // name of field in table
               
               if (fields[i].contains(">")){
                   String[] part = fields[i].split(">");
                   // substring(1) drops exactly one leading character before the number. A spec
                   // without that character loses the first digit of the factor. A non-numeric
                   // remainder throws NumberFormatException.
                   String factorString = part[0].substring(1);
                   factor = new Float(factorString);
                   name = part[1];
               }
               else {
                   name = fields[i];
               }
               
               // Calculates value, times -1 if minus sign was given in front of name
               float value = 0;
               // The minus sign is stripped before the column lookup. It belongs to the name, not
               // the factor, so "x2>-EMP" gives -2*EMP.
               if (name.startsWith("-")){
                   value = (float) -1.0 * table.getValueAt(row, name.substring(1));
               }
               else {
                   value = table.getValueAt(row, name);
               }
               totValue += factor * value;
           }
        }
        
        // Fixes any negative values to 0
        if (totValue < 0){
            // Negative sums are clamped to 0, so a subtraction such as "POP:-EMP" never produces a
            // negative output value.
            totValue = (float) 0.0;
        }
        
        return totValue;
    }
    
    /**
     * Rescales, row by row, the columns marked "factor" in the given tazKey column so that they
     * sum to the sum of the columns marked "total". For example, a total of 100 with factor
     * columns 30 and 20 gives a multiplier of 2, making them 60 and 40. The j-th tazKey row is
     * treated as output column j+1, so tazKey rows must stay in the same order as the OutputField
     * labels used to build the table.
     */
    protected TableDataSet applySharesToTotal(TableDataSet table, String scalingColumn){
        
        // Gets data for share/total sum function
        String[] scalingControls = tazKey.getColumnAsString(scalingColumn);
        
        // Performs share/total sum function for each row
        for (int i=0; i<table.getRowCount(); i++){
            float controlTotal = 0;
            float factorTotal = 0;
            
            // get totals for row
            for (int j=0; j<scalingControls.length; j++){
                
                // total
                if (scalingControls[j].equals("total")){
                    // Table rows and columns are 1-based while the loops are 0-based, hence i+1
                    // and j+1.
                    controlTotal += table.getValueAt(i+1,j+1);
                }
                // factor
                if (scalingControls[j].equals("factor")){
                    factorTotal += table.getValueAt(i+1,j+1);
                }
            }
            
            // get change factor for row
            float factor;
            if (factorTotal != 0){
                factor = controlTotal / factorTotal;
            }
            else {
                // When the factor columns sum to zero, they are all set to 0 rather than divided
                // by zero.
                factor = 0;
            }
            
            // change values in row, (if necessary)
            for (int j=0; j<scalingControls.length; j++){
                if (scalingControls[j].equals("factor")){
                    float value = table.getValueAt(i+1,j+1);
                    float scaledValue = value * factor;
                    table.setValueAt(i+1,j+1,scaledValue);
                }
            }
        }
        
        return table;
    }
    

    /**
     * Write final table to file
     */
    protected void writeTable(TableDataSet table, String outputFileName, String type, int[] decimals) {
        logger.info("Writing table to file "+outputFileName);
        try {
            File outputFile = new File(outputFileName);
            // CSV ignores the decimals array. DBF and DAT use one entry per column in tazKey row
            // order.
            if (type.equals("CSV")){
                CSVFileWriter writer = new CSVFileWriter();
                writer.writeFile(table,outputFile);
                writer.close();
            }
            else if (type.equals("DBF")){
                DBFFileWriter writer = new DBFFileWriter();
                writer.writeFile(table, decimals, outputFile);
                writer.close();
            }
            else if (type.equals("DAT")){
                DelimitedFileWriter writer = new DelimitedFileWriter();
                // DAT output is space-delimited with no header row.
                writer.setDelimChar(" ");
                writer.setWriteColumnLabels(false);
                writer.writeFile(table, outputFile, decimals);
                writer.close();
            }
            else {
                throw new RuntimeException("Writer type must be CSV, DBF, or DAT");
            }
        }
        catch (IOException e) {
            logger.error("Error writing to file " + outputFileName);
            System.exit(1);
        }
     
    }

    /**
     * Write table to file with no header
     */
    protected void writeTableNoHeader(TableDataSet table, String outputFileName, String delimiter) {
        logger.info("Writing table to file "+outputFileName);
        PrintWriter outStream = null; // stream for writing table
    
        int nCols = table.getColumnCount();
        int nRows = table.getRowCount();
    
        try {
            outStream = new PrintWriter(new BufferedWriter(new FileWriter(outputFileName)));
            
            for (int r=0; r < nRows; r++) {
                
                // TableDataSet rows are 1-based.
                float[] rowValues = table.getRowValues(r + 1);
                
                /* Go through columns in current row and write out values */
                for (int c=0; c < nCols; c++) {  
                    // The delimiter goes between values only, with none after the last value on a
                    // line.
                    if (c != 0) outStream.print(delimiter);
                    outStream.print(rowValues[c]);
                }
                
                outStream.println();
            }

            outStream.close();
        }
        catch (IOException e) {
            logger.error("Error writing to file " + outputFileName);
            System.exit(1);
        }
     
    }

    /**
     * Creates a hashtable to translate between SF zones and MTC zones
     */
    protected void createTazEquivalency(TableDataSet table, String keyField, String valueField){
        // If a key appears twice, the later row's value replaces the earlier one.
        int[] keys = table.getColumnAsInt(keyField);
        int[] values = table.getColumnAsInt(valueField);

        sfMtcTazEquiv = new Hashtable();
        for (int i=0; i<keys.length; i++) {
            sfMtcTazEquiv.put(keys[i],values[i]);
        }

    }
    
    /**
     * Returns the MTC TAZ ID for a combined TAZ ID (from sfzones or zmast)
     */
    protected int getMtcTazId(int combinedTazId){
 
        int mtcTazId = 0;

        // If TAZ is kept from zmast, rescale to MTC TAZ ID.  Otherwise, pull ID
        //   from zone translation file
        if (combinedTazId > numZonesInsideSf) {
            // Zones past the SF block carry zmast IDs shifted by zmastSfTazConversion, so
            // subtracting it undoes getCombinedTazId. For example, with a conversion of 900,
            // combined 1905 maps back to MTC 1005.
            mtcTazId = combinedTazId - this.zmastSfTazConversion;
        }
        else {
            // Requires createTazEquivalency to have run. An SF ID missing from the equivalency
            // gives a null, which throws NullPointerException on unboxing.
            mtcTazId = sfMtcTazEquiv.get(new Integer(combinedTazId)).intValue();
        }
        
        return mtcTazId;
    }
    
    /**
     * Returns the combined TAZ ID (rescaled zmast) for an MTC TAZ ID
     */
    protected int getCombinedTazId(int mtcTazId){
        
        // Shifts a zmast ID into the combined numbering so it cannot collide with sfzones IDs.
        // getMtcTazId reverses this only for IDs above numZonesInsideSf.
        return mtcTazId + this.zmastSfTazConversion;
    }
    
    /**
     * Aggregates table by summing given column by values in another column
     */
    protected Hashtable<Integer,Float> aggregateColumns(TableDataSet table, String groupField, String sumField){
        // Gets set of IDs to aggregate by
        HashSet<Integer> groupIdSet = new HashSet();
        for (int i=1; i<=table.getRowCount(); i++){
            // The group value is truncated to int, so fractional group codes merge with their
            // integer part.
            Integer id = (int) table.getValueAt(i,groupField);
            groupIdSet.add(id);
        }
        Integer[] groupIds = new Integer[groupIdSet.size()];
        groupIds = groupIdSet.toArray(groupIds);
        
        // Sums table by ID
        Float[] totals = new Float[groupIdSet.size()];
        // Group order from the HashSet is arbitrary. This does not matter because results are
        // looked up by ID.
        Hashtable<Integer,Float> result = new Hashtable(); // to hold ID and total sum by ID
        for (int j=0; j<totals.length; j++){
            totals[j] = (float) 0;
            
            // for each row in table
            for (int i=1; i<=table.getRowCount(); i++){

                // get id for row, adds value to total if id matches current id
                int group = (int) table.getValueAt(i,groupField);
                if (group == groupIds[j]){
                    float value = table.getValueAt(i,sumField);
                    totals[j] += value;
                }
            }
            // stores listed id with total
            result.put(groupIds[j],totals[j]);
        }
        
        return result;
    }
    
    /**
     * Creates disaggregation table for given two fields
     */
    protected TableDataSet createDisaggregationTable(
            TableDataSet table, String districtField, String tazField, 
            Hashtable<Integer,Float> totals1, String field1,
            Hashtable<Integer,Float> totals2, String field2) {
        
        // Gets input data from given table and fields
        int[] district = table.getColumnAsInt(districtField);
        // The result has one row per input row plus numExternalStations extra rows, in input
        // order.
        int[] taz = table.getColumnAsInt(tazField);
        float[] values1 = table.getColumnAsFloat(field1);
        float[] values2 = table.getColumnAsFloat(field2);

        // Creates space for results
        int[] resultDistrict = new int[district.length+numExternalStations];
        int[] resultTaz = new int[district.length+numExternalStations];
        float[] result1 = new float[values1.length+numExternalStations];
        float[] result2 = new float[values2.length+numExternalStations];
        
        // Calculates disaggregation percent for each row
        for (int i=0; i<result1.length; i++){
            
            // If row comes from the input table
            if (i<district.length){

                // If row corresponds to TAZ inside SF
                if (taz[i] <= numZonesInsideSf){
                    // gets total values for district
                    float tot1 = totals1.get(district[i]).floatValue();
                    // Every district holding an SF zone must have a total, or unboxing a null
                    // throws NullPointerException.
                    float tot2 = totals2.get(district[i]).floatValue();

                    // calculate percentages
                    resultDistrict[i] = district[i];
                    resultTaz[i] = taz[i];
                    // This is a share of the district total in percent; 50 of a district's 200
                    // gives 25. A zero total gives NaN or Infinity in float division instead of an
                    // exception.
                    result1[i] = values1[i] / tot1 * 100;
                    result2[i] = values2[i] / tot2 * 100;
                }
                
                // If row does not correspond to TAZ inside SF
                else {
                    resultDistrict[i] = district[i];
                    resultTaz[i] = taz[i];
                    // Zones outside SF get 100 percent in both columns.
                    result1[i] = 100;
                    result2[i] = 100;                    
                }

            }
            // rows added for external stations
            else {
                // Each external station continues the numbering from the previous row. For
                // example, a last TAZ of 2000 with 3 stations adds 2001, 2002 and 2003. At least
                // one input row is needed, since the first added row reads index i-1.
                resultDistrict[i] = resultDistrict[i-1] + 1;
                resultTaz[i] = resultTaz[i-1] + 1;
                result1[i] = 100;
                result2[i] = 100;                    
            }
            
        }
        
        // Exports result
        TableDataSet results = new TableDataSet();
        results.appendColumn(resultDistrict,districtField);
        results.appendColumn(resultTaz,tazField);
        results.appendColumn(result1,"Percent1");
        results.appendColumn(result2,"Percent2");
        
        return results;
        
    }

    /**
     * Creates output disaggregation table for non-work trips
     */
    protected void createDisaggregationTableNonWork(TableDataSet outputData){
        // Creates district disaggregation table (population & employment), outputs it
        Hashtable hhDistrictTotals = aggregateColumns(outputData,districtField,hhField);
        Hashtable empDistrictTotals = aggregateColumns(outputData,districtField,empField);
        TableDataSet disaggregationTable = createDisaggregationTable(outputData,
                districtField,sfzonesIndex,hhDistrictTotals,hhField,empDistrictTotals,empField);
        String disagOutFile = ResourceUtil.getProperty(rb,"disagOutFile");
        writeTableNoHeader(disaggregationTable,disagOutFile,",");        
    }

    /**
     * Creates output disaggregation table for NHB trips and the
     * allocation table by MTC TAZ
     */
    protected void createDisaggregationTableNHB(TableDataSet outputData){
        // Creates district disaggregation table (employment), outputs it
        Hashtable empDistrictTotals = aggregateColumns(outputData,districtField,empField);
        // Employment is passed as both fields, so Percent1 and Percent2 come out identical.
        TableDataSet nhbDisaggregationTable = createDisaggregationTable(outputData,
                districtField,sfzonesIndex,empDistrictTotals, empField, empDistrictTotals,empField);
        String nhbDisagOutFile = ResourceUtil.getProperty(rb,"nhbDisagOutFile");
        writeTableNoHeader(nhbDisaggregationTable,nhbDisagOutFile,",");
        
        // Creates district allocation table (employment), outputs it
        Hashtable empMtcTotals = aggregateColumns(outputData,mtcTazField,empField);
        // Grouping by MTC TAZ rather than district gives each zone's share of its MTC TAZ
        // employment.
        TableDataSet nhbAllocationTable = createDisaggregationTable(outputData,
                mtcTazField,sfzonesIndex,empMtcTotals,empField, empMtcTotals,empField);
        String allocateOutFile = ResourceUtil.getProperty(rb,"allocateOutFile");
        writeTableNoHeader(nhbAllocationTable,allocateOutFile,",");
        
    }
    
    /**
     * Creates output disaggregation table for home-based work trips
     */
    protected void createDisaggregationTableHBW(TableDataSet outputData){
        // Create city disaggregation table (population & company employment) disaggregation
        
        // Gets city district: all SF zones form district 1, other zones keep their MTC TAZ
        float[] cityDistrict = new float[outputData.getRowCount()];
        // Appending this column and Size changes outputData itself, so anything using outputData
        // after this call sees the extra columns.
        for (int i=0; i<cityDistrict.length; i++){
            float mtcTaz = outputData.getValueAt(i+1,mtcTazField);
            // A zone counts as inside SF when its MTC TAZ is below firstNonSfZone. All such zones
            // share city district 1.
            if (mtcTaz < firstNonSfZone){
                cityDistrict[i] = 1;
            }
            else {
                cityDistrict[i] = mtcTaz;
            }
        }
        outputData.appendColumn(cityDistrict, "CityDistrict");
        
        // Gets company employment size aggregation
        double sizeSFMIPS = ResourceUtil.getDoubleProperty(rb,"sizeSFMIPS");
        double sizeSFPDR = ResourceUtil.getDoubleProperty(rb,"sizeSFPDR");
        double sizeSFRet = ResourceUtil.getDoubleProperty(rb,"sizeSFRet");
        double sizeSFCIE = ResourceUtil.getDoubleProperty(rb,"sizeSFCIE");
        double sizeSFMed = ResourceUtil.getDoubleProperty(rb,"sizeSFMed");
        double sizeSFVisitor = ResourceUtil.getDoubleProperty(rb,"sizeSFVisitor");
        double sizeMTCTotal = ResourceUtil.getDoubleProperty(rb,"sizeMTCTotal");
        float[] size = new float[outputData.getRowCount()];
        for (int i=0; i<size.length; i++){
            size[i] = (float) 0.0;
            // SF zones weight each employment category separately. Other zones weight total
            // employment only.
            if (outputData.getValueAt(i+1,mtcTazField) < firstNonSfZone){
                size[i] += sizeSFMIPS * outputData.getValueAt(i+1,"MIPS");
                size[i] += sizeSFPDR * outputData.getValueAt(i+1,"PDR");
                size[i] += sizeSFRet * outputData.getValueAt(i+1,"RETAIL");
                size[i] += sizeSFCIE * outputData.getValueAt(i+1,"CIE");
                size[i] += sizeSFMed * outputData.getValueAt(i+1,"MED");
                size[i] += sizeSFVisitor * outputData.getValueAt(i+1,"VISITOR");
            }
            else {
                size[i] += sizeMTCTotal * outputData.getValueAt(i+1,"TOTALEMP");
            }
        }
        outputData.appendColumn(size, "Size");
        
        // Creates district disaggregation of population from table aggregations
        Hashtable hhDistrictTotals = aggregateColumns(outputData,"CityDistrict",hhField);
        // The second percentage is each zone's share of its city district's weighted size, not of
        // raw employment.
        Hashtable empDistrictTotals = aggregateColumns(outputData,"CityDistrict","Size");
        TableDataSet disaggregationTable = createDisaggregationTable(outputData,
                "CityDistrict",sfzonesIndex,hhDistrictTotals,hhField,empDistrictTotals, "Size");
        
        // Exports
        String hbwDisagOutFile = ResourceUtil.getProperty(rb,"hbwDisagOutFile");
        writeTableNoHeader(disaggregationTable,hbwDisagOutFile,",");
        
    }
    
    /**
     * Creates TAZ data file.
     * 
     * Table data is filled into an empty table that matches the desired output.
     * For each data field in the output table, a formula is applied to existing data tables
     * to create the stored data value.
     * 
     * @return TableDataSet of TAZ data.
     */
    public TableDataSet createTazDataFile(){
        
        // This call must come first because it loads rb and the field names that every later step
        // and the disaggregation methods read.
        readInputData();
        String sfzonesIndex = ResourceUtil.getProperty(rb,"sfzonesIndex");
        String zmastIndex = ResourceUtil.getProperty(rb,"zmastIndex");
        String equivField = ResourceUtil.getProperty(rb,"mtczoneEquivField");
        
        // Translates between SF zones and MTC zones
        TableDataSet sfzones = inputData.get("sfzones");
        // The equivalency must exist before fillOutputTable, which calls getMtcTazId.
        createTazEquivalency(sfzones, sfzonesIndex, equivField);
 
        // Creates blank output table and fills in TAZ IDs
        String[] columnLabels = tazKey.getColumnAsString("OutputField");
        // The row count is the sum of the two zone counts from the properties. It must match the
        // number of IDs built on the next lines.
        int numRows = numZonesInsideSf + numZonesOutsideSf;
        TableDataSet outputData = createBlankTable(columnLabels, numRows);
        int[] ids = createCombinedTazIds("sfzones",sfzonesIndex,1, "zmast",zmastIndex, firstNonSfZone);
        int indexPosition = outputData.getColumnPosition(sfzonesIndex);
        outputData.setColumnAsInt(indexPosition, ids);
        
        // Fills in remaining values
        outputData = fillOutputTable(outputData, sfzonesIndex);
        
        // Scales columns
        String[] scalingColumn = ResourceUtil.getArray(rb, "scalingFields");
        // Scaling fields are applied in order, so a later one sees values already rescaled by an
        // earlier one.
        for (int i=0; i<scalingColumn.length; i++){
            outputData = applySharesToTotal(outputData,scalingColumn[i]);
        }

        // Exports
        String[] outFileName = ResourceUtil.getArray(rb, "outputFile");
        String[] outFileType = ResourceUtil.getArray(rb, "outputFileType");
        int[] decimals = tazKey.getColumnAsInt("Decimals");
        for (int i=0; i<outFileName.length; i++){
            // File names and types are paired by index, so outputFileType needs at least as many
            // entries as outputFile.
            writeTable(outputData, outFileName[i], outFileType[i], decimals);
        }
        
        return outputData;

    }

    /**
     * For command-line use.  Creates the TAZ data file and the disaggregation tables.
     */
    public static void main(String[] args) {
        
        TazDataProcessor processor = new TazDataProcessor();
        TableDataSet outputData = processor.createTazDataFile();
        processor.createDisaggregationTableNonWork(outputData);
        processor.createDisaggregationTableNHB(outputData);
        // This runs last because it appends columns to outputData, which the other two
        // disaggregation tables do not expect.
        processor.createDisaggregationTableHBW(outputData);

        logger.info("Finished processing TAZ data!\n");
    }
}
