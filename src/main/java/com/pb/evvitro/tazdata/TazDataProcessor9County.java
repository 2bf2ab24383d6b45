package com.pb.evvitro.tazdata;

import com.pb.common.datafile.TableDataSet;
import com.pb.common.util.ResourceUtil;

/** 
 * TazDataProcessor9County derives employment and parking cost data for 9-county runs
 * from the SF zone data and the MTC zones master.
 */
public class TazDataProcessor9County extends TazDataProcessor {

    protected String baseYearIndex;
    private float controlTotalSF = 0;
    private float controlTotalMTC = 0;
    private float initMedSF = 0;
    private float initMedMTC = 0;


	/** 
     * Constructor method.
     */
	public TazDataProcessor9County() {
		super();
        logger.info("Creating 9-County TAZ Processor.");
   }
	
	
	
    /** method to read input data - internal method */
    protected void readInputData() {

        // read inputs that don't require any processing
        readBasicInputData();

		// Must come before calculateNewData, which reads the baseyear table loaded here.
		read9CountyInputData();
		
		// create new file with data derived from inputs
		calculateNewData();
    }





    /** method to read zone-level and county-level input files for 9-county runs */
    protected void read9CountyInputData() {
        
		logger.info ("Reading 9-county input data");

        // read base year data from EVVITRO
		TableDataSet baseyear = readTable("baseyear", "sfzonesIndex", "CSV");
        inputData.put("baseyear", baseyear);

        
        
    }
    

    
    /** method to calcuate new outputs based on inputs */
    protected void calculateNewData() {
        
		logger.info ("Calculating derivative data table");

		// create new table for 9-county runs
		TableDataSet calculated = createInitialEmploymentData();
		
		// adjust medical employment so it is in line with the zmast
		calculated = adjustMedicalEmployment(calculated);
		
		// Scale to control totals to account for difference in medical employment
		calculated = scaleToControlTotals(calculated);

		// calculate parking costs
		calculated = calculateParkingCosts(calculated);
		
    	// add attribute values to inputData set
        inputData.put("calculated", calculated);
		
		String calculatedOutFile = ResourceUtil.getProperty(rb, "calculatedOutfile");

        // arrange zeroes properly for printing to file 
        int[] decimals = new int[calculated.getColumnCount()];
        
        // calculated table has integer values everywhere
        for (int i=0; i < decimals.length; i++) {
            decimals[i] = 0;
        }
        
        // write data for debugging to file
        writeTable(calculated, calculatedOutFile, "CSV", decimals);


    }



	/**
	 * Builds one row per baseyear row, in the same order, which later steps rely on when they read
	 * baseyear by row number. It also fills the SF and MTC control totals and starting MED sums
	 * that scaleToControlTotals needs.
	 */
	private TableDataSet createInitialEmploymentData() {

		TableDataSet baseyear = inputData.get("baseyear");
        
		int nRows = baseyear.getRowCount();
		
        String[] columnLabels = {
            "SFTAZ",
            "TOTHH",
			"HEREMPN",
            "EATDRINK",
			"CIE",
			"MED",
			"MIPS",
			"RETAIL",
			"PDR",
			"VISITOR",
			"TOTEMP",
			"PRKCST",
			"OPRKCST"};
			
		TableDataSet calculated = createBlankTable(columnLabels, nRows);
			
        for (int i=1; i <= nRows; i++) {
        
            int sftaz = (int) baseyear.getValueAt (i, "SFTAZ");
			calculated.setValueAt(i, "SFTAZ", sftaz);

            float pdrToMips = baseyear.getValueAt(i, "PDRTOMIPS");
			
			if (sftaz == 1967)
				logger.info ("1967");

			// now do employment - sf and mtc jobs are processed differently
            float tothh, herempn, eatdrink, cie, med, mips, retail, pdr, visitor, totemp;
            // Rows up to numZonesInsideSf are SF zones read from sfzones. Later rows are MTC zones
            // read from zmast through their MTC TAZ id.
            if (i <= numZonesInsideSf) {
                // read employment from sf zones file for sf jobs
                
                herempn = 0;
                eatdrink = 0;
                tothh = getValue("sfzones", "HHLDS", sftaz);

                // read other employment attributes
                cie = getValue("sfzones", "CIE", sftaz);
                med = getValue("sfzones", "MED", sftaz);
                mips = getValue("sfzones", "MIPS", sftaz);
                retail = getValue("sfzones", "RETAIL", sftaz);
				pdr = getValue("sfzones", "PDR", sftaz);
                visitor = getValue("sfzones", "VISITOR", sftaz);
                totemp = getValue("sfzones", "TOTALEMP", sftaz);

                // Control totals are summed before any adjustment, and scaleToControlTotals scales
                // the result back to them.
                controlTotalSF += totemp;
                initMedSF += med;

            } else { //  i > numZonesInsideSf
                int taz = getMtcTazId(sftaz);

                // read the number of households in this block
                tothh = getValue("zmast", "TOTHH", taz);
                eatdrink = getValue("zmast", "RETEMP:-RETEMPN", taz);
                
                
                
                // get household employment from zones master
                herempn = getValue("zmast", "HEREMPN", taz);
                
                // calculate data from other available data
                cie = 0.592f * Math.max((herempn - eatdrink), 0);    
                // The shares 0.592, 0.264 and 0.144 add to 1, so HEREMPN net of EATDRINK is split
                // in full. For example, 100 - 20 = 80 gives CIE 47.36, MED 21.12 and VISITOR
                // 11.52. A negative difference is clipped to 0.
                med = 0.264f * Math.max((herempn - eatdrink), 0);
                mips = getValue("zmast", "FPSEMPN:<0.583>OTHEMPN", taz);
                pdr = getValue("zmast", "AGREMPN:MWTEMPN:<0.417>OTHEMPN", taz);
                retail = getValue("zmast", "RETEMP", taz);
                visitor = 0.144f * Math.max((herempn - eatdrink), 0);
                totemp = getValue("zmast", "TOTEMP", taz);


                // When PDRTOMIPS is 1, the PDR jobs are counted in MIPS and PDR is set to 0.
                if (pdrToMips == 1) {
                    mips = mips + pdr;
                    pdr = 0;
                }
                
                controlTotalMTC += totemp;
                // MED is recorded here before the factor below changes it.
                initMedMTC += med;
                
                // now scale cie, med, mips, pdr, retail and vis to match hhemp for total employment
                float sumemp = cie + med + mips + retail + pdr + visitor;
                // The factor makes the six categories add up to the zmast TOTEMP; categories
                // summing to 80 with TOTEMP 100 give 1.25. With a zero sum the factor stays 1 and
                // every category remains 0.
                float factor = 1;
                if (sumemp > 0) {
                    factor = totemp / sumemp;
                }
                cie = factor * cie;
                med = factor * med;
                mips = factor * mips;
                pdr = factor * pdr;
                retail = factor * retail;
                visitor = factor * visitor;
                
            }

            // store values in table
			calculated.setValueAt(i, "TOTHH", tothh);
			calculated.setValueAt(i, "HEREMPN", herempn);
			calculated.setValueAt(i, "EATDRINK", eatdrink);
			calculated.setValueAt(i, "CIE", cie);
			calculated.setValueAt(i, "MED", med);
			calculated.setValueAt(i, "MIPS", mips);
			calculated.setValueAt(i, "PDR", pdr);
			calculated.setValueAt(i, "RETAIL", retail);
			calculated.setValueAt(i, "VISITOR", visitor);
			calculated.setValueAt(i, "TOTEMP", totemp);
            
        }
        // Index on SFTAZ so the table can be looked up by zone id.
        calculated.buildIndex (calculated.getColumnPosition("SFTAZ"));

		return calculated;

	}


	/**
	 * MED from the initial step is replaced by base year MED in every row. Where base year and
	 * current HEREMPN are both positive, it is scaled by their ratio: base MED 30, base HEREMPN 60
	 * and HEREMPN 90 give 45. SF rows carry HEREMPN 0, so they always take base year MED
	 * unchanged. TOTEMP is then rebuilt from the categories, so it drifts from the control totals.
	 */
	private TableDataSet adjustMedicalEmployment(TableDataSet calculated) {

		TableDataSet baseyear = inputData.get("baseyear");
        
		int nRows = calculated.getRowCount();

        
        for (int i=1; i <= nRows; i++) {

            float sftaz = calculated.getValueAt( i, "SFTAZ" );
            
            // baseyear is read by row number, which lines up with calculated because both share
            // the same row order.
            float baseyearHerempn = baseyear.getValueAt(i, "HEREMPN");
            float baseyearMed = baseyear.getValueAt(i, "MED");
            float med = baseyearMed;

            float herempn = calculated.getValueAt( i, "HEREMPN" );
            float cie = calculated.getValueAt( i, "CIE" );
            float mips = calculated.getValueAt( i, "MIPS" );
            float pdr = calculated.getValueAt( i, "PDR" );
            float retail = calculated.getValueAt( i, "RETAIL" );
            float visitor = calculated.getValueAt( i, "VISITOR" );

			if (sftaz == 1967) 
				logger.info ("1967");
            
            if ((baseyearHerempn > 0) && (herempn > 0)) {
                // adjust medical employment so it's more in line with the zmast
                med = baseyearMed * herempn / baseyearHerempn;
            }
            float totemp = cie + med + mips + pdr + retail + visitor;

            // adjust attribute values in table
			calculated.setValueAt(i, "CIE", cie);
			calculated.setValueAt(i, "MED", med);
			calculated.setValueAt(i, "MIPS", mips);
			calculated.setValueAt(i, "PDR", pdr);
			calculated.setValueAt(i, "RETAIL", retail);
			calculated.setValueAt(i, "VISITOR", visitor);
			calculated.setValueAt(i, "TOTEMP", totemp);
            
        }

		return calculated;
	}


	/**
	 * Must run after adjustMedicalEmployment, and after createInitialEmploymentData has filled the
	 * control totals and initial MED sums.
	 */
	private TableDataSet scaleToControlTotals(TableDataSet calculated) {

        int nRows = calculated.getRowCount();
        // sum medical in SF and MTC, and total employment in SF and MTC to find control totals for the three
        // categories
        float currentTotalSF = 0;
        float currentTotalMTC = 0;
        float currentMedSF = 0;
        float currentMedMTC = 0;
        for (int i=1; i <= nRows; i++) {
            
            if (i <= numZonesInsideSf) {
                currentTotalSF += calculated.getValueAt( i, "TOTEMP" );
                currentMedSF += calculated.getValueAt( i, "MED" );
            } else {
                currentTotalMTC += calculated.getValueAt( i, "TOTEMP" );
                currentMedMTC += calculated.getValueAt( i, "MED" );
            }

        }
        
        
        float newTotalSF = 0;
        float newTotalMTC = 0;

        logger.info("Employment comparison before and after Medical adjustment: ");
        logger.info("                BEFORE       AFTER       ");
        logger.info("SF MED     " + initMedSF + "   " + currentMedSF);
        logger.info("MTC MED    " + initMedMTC + "   " + currentMedMTC);
        logger.info("SF TOTEMP  " + controlTotalSF + "   " + currentTotalSF);
        logger.info("MTC TOTEMP " + controlTotalMTC + "   " + currentTotalMTC);


        // the control total will drop because of the increase in medical employment
        // we need to scale up the other employment categories, minus medical, so that 
        // totals converge.
        // so divide control total minus med by total minus med, in each county
        float controlNonMedSF = controlTotalSF - currentMedSF;
        float currentNonMedSF = currentTotalSF - currentMedSF;
        // Worked example: control 1000, current total 950 and current MED 150 give 850 / 800 =
        // 1.0625. Scaling the 800 non-MED jobs gives 850, and adding the unchanged 150 MED returns
        // 1000.
        float factorSF = controlNonMedSF/ currentNonMedSF;
        logger.info("Scaling non-MED SF employment by " + factorSF + " to adjust for this difference");
        float controlNonMedMTC = controlTotalMTC - currentMedMTC;
        float currentNonMedMTC = currentTotalMTC - currentMedMTC;
        float factorMTC = controlNonMedMTC/ currentNonMedMTC;
        logger.info("Scaling non-MED MTC employment by " + factorMTC + " to adjust for this difference");

        


        for (int i=1; i <= nRows; i++) {

            float sftaz = calculated.getValueAt( i, "SFTAZ" );
            
            float cie = calculated.getValueAt( i, "CIE" );
            float med = calculated.getValueAt( i, "MED" );
            float mips = calculated.getValueAt( i, "MIPS" );
            float pdr = calculated.getValueAt( i, "PDR" );
            float retail = calculated.getValueAt( i, "RETAIL" );
            float visitor = calculated.getValueAt( i, "VISITOR" );
            float totemp = calculated.getValueAt( i, "TOTEMP" );

			if (sftaz == 1967)
				logger.info ("1967");

            
            // scale all employment except medical up or down based on the same factor
            if (i <= numZonesInsideSf) {
                cie = factorSF * cie; 
                mips = factorSF * mips;
                pdr = factorSF * pdr;
                retail = factorSF * retail;
                visitor = factorSF * visitor;
                // TOTEMP is rebuilt from the scaled categories, so newTotalSF should match
                // controlTotalSF up to float rounding.
                totemp = cie + med + mips + pdr + retail + visitor;
                newTotalSF += totemp;
                
            } else {
                cie = factorMTC * cie;
                mips = factorMTC * mips;
                pdr = factorMTC * pdr;
                retail = factorMTC * retail;
                visitor = factorMTC * visitor;
                totemp = cie + med + mips + pdr + retail + visitor;
                newTotalMTC += totemp;
            }
            
            calculated.setValueAt(i, "CIE", cie);
            calculated.setValueAt(i, "MED", med);
            calculated.setValueAt(i, "MIPS", mips);
            calculated.setValueAt(i, "PDR", pdr);
            calculated.setValueAt(i, "RETAIL", retail);
            calculated.setValueAt(i, "VISITOR", visitor);
            calculated.setValueAt(i, "TOTEMP", totemp);
        }


        
        logger.info("The new SF  Total Employment is: " + newTotalSF);
        logger.info("The new MTC Total Employment is: " + newTotalMTC + "\n");
		return calculated;

	}




	/**
	 * Costs follow the change in jobs per acre between base year TOTALEMP and the scaled TOTEMP of
	 * the same row.
	 */
	private TableDataSet calculateParkingCosts(TableDataSet calculated) {

		TableDataSet baseyear = inputData.get("baseyear");
        
		int nRows = calculated.getRowCount();

        for (int i=1; i <= nRows; i++) {
            float totacre = baseyear.getValueAt(i, "TOTACRE");
            float baseyearTotemp = baseyear.getValueAt(i, "TOTALEMP");
            float baseyearPrkcst = baseyear.getValueAt(i, "PRKCST");
            float baseyearOprkcst = baseyear.getValueAt(i, "OPRKCST");
            float totemp = calculated.getValueAt(i, "TOTEMP");
            
            float baseyearEmpden = baseyearTotemp / totacre;
            float empden = totemp / totacre;

            float empdenChange = empden - baseyearEmpden;
		
            // calculate monthly parking costs
            final float PRKCST_EMPDEN_SLOPE = 0.001526f;
            final float PRKCST_EMPDEN_OFFSET = 0.1905f;
            float prkcst = 0.0f;
            // A zone with a base year cost moves it up or down with density. A zone without one
            // gets a cost only if density rose by at least 10 jobs per acre; a rise of 20 gives
            // 0.1905 + 0.001526 * 20 = 0.22102.
            if (baseyearPrkcst > 0) {
                prkcst = baseyearPrkcst + PRKCST_EMPDEN_SLOPE * empdenChange;
            } else if (empdenChange >= 10f) {
                prkcst = PRKCST_EMPDEN_OFFSET + PRKCST_EMPDEN_SLOPE * empdenChange;
            }
		
            // calculate daily parking costs
            final float OPRKCST_EMPDEN_SLOPE = 0.004565f;
            final float OPRKCST_EMPDEN_OFFSET = 0.523f;
            float oprkcst = 0.0f; 
            // Same rule for the daily cost; a rise of 20 with no base year cost gives 0.523 +
            // 0.004565 * 20 = 0.6143.
            if (baseyearOprkcst > 0) {
                oprkcst = baseyearOprkcst + OPRKCST_EMPDEN_SLOPE * empdenChange;
            } else if (empdenChange >= 10f) {
                oprkcst = OPRKCST_EMPDEN_OFFSET + OPRKCST_EMPDEN_SLOPE * empdenChange;
            }
        
            
            // adjust attribute values in table
			calculated.setValueAt(i, "PRKCST", prkcst);
			calculated.setValueAt(i, "OPRKCST", oprkcst);
			
        }
		return calculated;
	}

	
	public static void main(String[] args) {

		TazDataProcessor processor = new TazDataProcessor9County();
        
        // The TAZ table produced here feeds each of the disaggregation steps.
        TableDataSet outputData = processor.createTazDataFile();
        processor.createDisaggregationTableNonWork(outputData);
        processor.createDisaggregationTableNHB(outputData);
        processor.createDisaggregationTableHBW(outputData);

		logger.info ("Finished processing TAZ data!\n");

	}
	
}
