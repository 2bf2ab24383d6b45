/*
 * Reads a two-dimensional survey seed matrix and two tables of household totals, scales the seed
 * to match those totals, and writes the balanced matrix and per-cell expansion factors as CSV.
 * main runs the steps in a fixed order: load the seed, load both marginal tables into the instance
 * fields, turn each table's "totalhh" column into an array, balance, then divide the balanced
 * matrix by the seed cell by cell.
 */
package com.pb.evvitro.expansion;

import com.pb.common.datafile.CSVFileReader;
import com.pb.common.datafile.TableDataSet;
import com.pb.common.matrix.NDimensionalMatrixBalancerDouble;
import com.pb.common.matrix.NDimensionalMatrixDouble;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ExpandHouseholds {

    protected static Logger logger = Logger.getLogger("com.pb.common.evvitro");
    
    protected TableDataSet neighborhoodTargets;
    protected TableDataSet swviTargets;

   //TODO: read size from input file
	static final int D1DIMENSIONS = 69;
	static final int D2DIMENSIONS = 15;
	
	/**
	 * Gives the balancer the seed and one target array per dimension: row targets on dimension 0
	 * and column targets on dimension 1. The target lengths must match the seed's shape, which is
	 * 69 by 15 as main calls it. The result is read with getBalancedMatrix only after balance()
	 * has run.
	 */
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


	public static void main(String[] args) {
		
		ExpandHouseholds expandhh = new ExpandHouseholds();
		
        String fileName;

		// read seed table from CSV file
	      NDimensionalMatrixDouble seed = new NDimensionalMatrixDouble();
	      
	      String seedFileName = new String("c:/projects/evvitro/data/expansion/BATSsurveydata.csv");
	      logger.info("Reading seed table in file "+seedFileName);
	      seed = new NDimensionalMatrixDouble(seedFileName);

		// read the marginal tables
		CSVFileReader reader = new CSVFileReader();
        fileName = new String("c:/projects/evvitro/data/expansion/censusbyswvi.csv");
        logger.info("Reading marginals from "+fileName);
        // Any read failure is rethrown unchecked, which ends the run before any balancing.
        try {
            expandhh.swviTargets = reader.readFile(new File(fileName), true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

		reader = new CSVFileReader();
        fileName = new String("c:/projects/evvitro/data/expansion/censusbyneighbor14.csv");
        logger.info("Reading marginals from "+fileName);
        try {
            expandhh.neighborhoodTargets = reader.readFile(new File(fileName), true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

       //convert the marginals to arrays
        
		double [] d1Marginals = new double[D1DIMENSIONS];
		// Table rows are addressed from 1 here, so array index d1 reads row d1+1, and index 0
		// takes the first data row.
		for (int d1=0; d1<D1DIMENSIONS; d1++)
			d1Marginals [d1] = expandhh.swviTargets.getValueAt(d1+1,"totalhh");

		double [] d2Marginals = new double[D2DIMENSIONS];
		for (int d2=0; d2<D2DIMENSIONS; d2++)
			d2Marginals [d2] = expandhh.neighborhoodTargets.getValueAt(d2+1,"totalhh");

		//balance seed table to the marginals
		NDimensionalMatrixDouble balancedMatrix = expandhh.balanceSeedToMarginals(seed, d1Marginals, d2Marginals);
		
		
		//print balanced matrix
		String printPath = new String("c:/projects/evvitro/data/expansion/balancedBATSsurveyhhs.csv");
        balancedMatrix.printMatrixDelimited(",", printPath);
        
        //print expansion factors = balanced matrix / original matrix
		int [] shape = {D1DIMENSIONS,D2DIMENSIONS};
		NDimensionalMatrixDouble expansionFactors = new NDimensionalMatrixDouble("factors", 2, shape);
		
		for (int i=0; i< D1DIMENSIONS; i++)
			for (int j=0; j< D2DIMENSIONS; j++) {
				int [] location = new int [] {i,j};
				// The seed and the balanced matrix share one shape, so the same location indexes
				// both.
				double target = balancedMatrix.getValue(location);
				double survey = seed.getValue(location);
				// Cells with no survey count are skipped, which avoids dividing by zero. For
				// example, a balanced value of 30 over a survey count of 10 gives a factor of 3.
				if (survey>0)
					expansionFactors.setValue(target/survey,location);
			}
		
		printPath = new String("c:/projects/evvitro/data/expansion/BATSexpansionFactors.csv");
        expansionFactors.printMatrixDelimited(",", printPath);

        
        
		logger.info("Success");
	}

}
