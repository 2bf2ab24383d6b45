/*
 * Builds per-district target matrices by scaling a PUMA-level seed matrix to each district's two
 * sets of marginal totals, and writes one CSV per district. balanceAllDistricts loads the PUMA
 * lookup and the marginals table into the instance fields. Then, for each marginals row, it finds
 * the district's PUMA, loads that PUMA's seed when the PUMA changes, slices the row into two
 * target arrays and balances.
 */
package com.pb.evvitro.expansion;

import com.pb.common.datafile.CSVFileReader;
import com.pb.common.datafile.TableDataSet;
import com.pb.common.matrix.NDimensionalMatrixBalancerDouble;
import com.pb.common.matrix.NDimensionalMatrixDouble;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class GenerateTargets {

	
	protected TableDataSet pumaEquiv;
	protected TableDataSet marginals;
    protected static Logger logger = Logger.getLogger("com.pb.common.evvitro");
	//TODO: read dimensions from file inputs
	static final int D1DIMENSIONS = 20; //home district zones
	static final int D2DIMENSIONS = 30; //typWorkerEq columns
	
	/**
	 * Fills pumaEquiv, so it must run before balanceAllDistricts builds the index on that table.
	 */
	public void readEquivalance (String fileName) {

        CSVFileReader reader = new CSVFileReader();
        logger.info("Reading PUMA equivalancies data from " + fileName);
        try {
            pumaEquiv = reader.readFile(new File(fileName), true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
	}

	public void readMarginals(String fileName)  {
        CSVFileReader reader = new CSVFileReader();
        logger.info("Reading marginals from " + fileName);
        try {
            marginals = reader.readFile(new File(fileName), true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
	}

	
	public NDimensionalMatrixDouble balanceSeedToMarginals(NDimensionalMatrixDouble seed, double [] rowMargins, double [] columnMargins) {
	
		// create a 2 dimensional problem and balance the seed to the marginals
		NDimensionalMatrixBalancerDouble mb2 = new NDimensionalMatrixBalancerDouble();
		mb2.setTrace(false);
		mb2.setSeed (seed );
		mb2.setTarget(rowMargins, 0);
		mb2.setTarget(columnMargins, 1);

		logger.info("Balancing 2d matrix");
		
		mb2.balance();
		
		NDimensionalMatrixDouble mb2Balanced = mb2.getBalancedMatrix();
		return mb2Balanced;
		
	}

	public void balanceAllDistricts (String marginalFileName, String equivFileName, String seedPath) {

		readEquivalance (equivFileName);
		// Indexing column 1 lets getIndexedValueAt find a row by district number rather than by
		// row position.
		pumaEquiv.buildIndex(1);
		readMarginals (marginalFileName); 
		
		// Starting at -1 makes the first district read its seed. After that the seed is reread
		// only when the PUMA differs from the previous row's, so rows grouped by PUMA read each
		// file once.
		long lastPuma=-1; 
		String seedFileName;
		NDimensionalMatrixDouble seed = new NDimensionalMatrixDouble();
		
		// for each district
		for (int i=0; i<marginals.getRowCount(); i ++) {
			// find the PUMA it belongs to
			int district = (int) marginals.getValueAt(i+1,1);
			long puma = (long) pumaEquiv.getIndexedValueAt(district,2);

			// get the right seed table
			logger.info ("Balancing district "+district+" with seed from puma "+puma);
			if (puma != lastPuma ) { //read it if necessary
				seedFileName = new String(seedPath+"seed "+puma+".txt");
				logger.info("Reading seed table for puma "+puma+" in file "+seedFileName);
				seed = new NDimensionalMatrixDouble(seedFileName);
				lastPuma=puma;
			}
			
			//make data arrays
			double [] d1Marginals = new double[D1DIMENSIONS];
			for (int d1=0; d1<D1DIMENSIONS; d1++)
				d1Marginals [d1] = marginals.getValueAt(i+1,d1+2);
			double [] d2Marginals = new double[D2DIMENSIONS];
			for (int d2=0; d2<D2DIMENSIONS; d2++)
				d2Marginals [d2] = marginals.getValueAt(i+1,D1DIMENSIONS+d2+2);
			
			//balance district seed to TAZ-level marginals
			NDimensionalMatrixDouble balancedMatrix = balanceSeedToMarginals(seed, d1Marginals, d2Marginals);
			
			
			//print balanced matrix
			String printPath = new String(seedPath+"d"+district+"targets.csv");
	        balancedMatrix.printMatrixDelimited(",", printPath);

		}
	}
	
	
	
	public static void main(String[] args) {
		
		logger.info("Balancing to SF County Neighborhoods");
		
		GenerateTargets gt = new GenerateTargets();
		
		gt.balanceAllDistricts( 
				"c:/projects/evvitro/on-board/expansion/marginals.txt",
				"c:/projects/evvitro/on-board/expansion/puma_equiv.txt",
				"c:/projects/evvitro/on-board/expansion/");
		
		logger.info("Success");

	}
}
