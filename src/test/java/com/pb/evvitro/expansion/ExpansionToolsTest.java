/*
 * Writes each seed and its margins into a temp folder at the fixed paths the programs read, runs
 * the program in that folder and reads back its comma-separated outputs. Margins come from
 * margins(), so a correct balance reproduces them to 1e-3, and factor() gives the expected
 * expansion factor of each cell.
 */
package com.pb.evvitro.expansion;

import static org.evvitro.ProgramRunner.read;
import static org.evvitro.ProgramRunner.run;
import static org.evvitro.ProgramRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ExpandHouseholds and GenerateTargets run from a working folder holding the c:/projects/evvitro
 * files they name. Each target table is a seed scaled by row factor a[i] and column factor b[j],
 * so the balanced table is that scaled seed and its factors are a[i] * b[j].
 */
public class ExpansionToolsTest {

    @TempDir
    File dir;

    /**
     * The offset shifts where the zeros fall, giving GenerateTargets two different PUMA seeds.
     */
    static double[][] seed(int rows, int columns, int offset) {
        double[][] seed = new double[rows][columns];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < columns; j++)
                seed[i][j] = (i * 7 + j * 3 + offset) % 5;   // 0 to 4, a zero in every row
        return seed;
    }

    /**
     * Row part 1 to 3 times column part 1 or 2; i = 4, j = 1 gives 2 * 2 = 4.
     */
    static double factor(int i, int j) {
        return (1 + i % 3) * (1 + j % 2);
    }

    /**
     * Cells print through Double's toString, so 3 is written as 3.0.
     */
    static String grid(double[][] m, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (double[] row : m) {
            for (int j = 0; j < row.length; j++) sb.append(j > 0 ? delimiter : "").append(row[j]);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Outputs are read as bare numbers with no header; a label line would fail to parse.
     */
    static double[][] readGrid(File file) throws Exception {
        String[] lines = read(file).split("\n");
        double[][] m = new double[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] cells = lines[i].split(",");
            m[i] = new double[cells.length];
            for (int j = 0; j < cells.length; j++) m[i][j] = Double.parseDouble(cells[j]);
        }
        return m;
    }

    /** Row sums [0] and column sums [1] of the seed scaled by the factors. */
    static double[][] margins(double[][] seed) {
        // Each cell counts as seed times factor, the scaled seed that the balance should
        // reproduce.
        double[][] sums = {new double[seed.length], new double[seed[0].length]};
        for (int i = 0; i < seed.length; i++)
            for (int j = 0; j < seed[0].length; j++) {
                sums[0][i] += seed[i][j] * factor(i, j);
                sums[1][j] += seed[i][j] * factor(i, j);
            }
        return sums;
    }

    /**
     * Compares the row sums, then the column sums, of the balanced table with expected, within
     * 1e-3.
     */
    static void assertMargins(double[][] expected, double[][] balanced) {
        double[][] sums = {new double[balanced.length], new double[balanced[0].length]};
        for (int i = 0; i < balanced.length; i++)
            for (int j = 0; j < balanced[0].length; j++) {
                sums[0][i] += balanced[i][j];
                sums[1][j] += balanced[i][j];
            }
        for (int d = 0; d < 2; d++)
            for (int k = 0; k < sums[d].length; k++) assertEquals(expected[d][k], sums[d][k], 1e-3);
    }

    @Test
    void expandHouseholdsBalancesTheSurveyToBothMargins() throws Exception {
        // 69 rows by 15 columns, matching the row counts of the two census files written below.
        double[][] seed = seed(69, 15, 0);
        double[][] margins = margins(seed);
        String folder = "c:/projects/evvitro/data/expansion/";
        write(dir, folder + "BATSsurveydata.csv", grid(seed, ","));
        StringBuilder swvi = new StringBuilder("swvi,totalhh\n");
        // The margin files number rows 1 to 69 and columns 1 to 15, each with its totalhh.
        for (int i = 0; i < 69; i++) swvi.append(i + 1).append(",").append(margins[0][i]).append("\n");
        StringBuilder neighbor = new StringBuilder("neighborhood,totalhh\n");
        for (int j = 0; j < 15; j++) neighbor.append(j + 1).append(",").append(margins[1][j]).append("\n");
        write(dir, folder + "censusbyswvi.csv", swvi.toString());
        write(dir, folder + "censusbyneighbor14.csv", neighbor.toString());

        run(dir, "com.pb.evvitro.expansion.ExpandHouseholds");

        assertMargins(margins, readGrid(new File(dir, folder + "balancedBATSsurveyhhs.csv")));
        double[][] factors = readGrid(new File(dir, folder + "BATSexpansionFactors.csv"));
        // A zero seed cell stays zero at any scale, so its factor is 0; every other cell recovers
        // factor(i, j).
        for (int i = 0; i < 69; i++)
            for (int j = 0; j < 15; j++)
                assertEquals(seed[i][j] > 0 ? factor(i, j) : 0, factors[i][j], 1e-4, i + "," + j);
    }

    @Test
    void generateTargetsBalancesEachDistrictWithItsPumaSeed() throws Exception {
        String folder = "c:/projects/evvitro/on-board/expansion/";
        // Districts 7 and 8 map to PUMA 101 and 9 to 102, so seeds[0] serves 7 and 8.
        write(dir, folder + "puma_equiv.txt", "district,puma\n7,101\n8,101\n9,102\n");
        double[][][] seeds = {seed(20, 30, 0), seed(20, 30, 2)};
        write(dir, folder + "seed 101.txt", grid(seeds[0], " "));
        write(dir, folder + "seed 102.txt", grid(seeds[1], " "));
        StringBuilder marginals = new StringBuilder("district");
        // Fifty marginal columns: the 20 row sums, then the 30 column sums.
        for (int k = 1; k <= 50; k++) marginals.append(",m").append(k);
        marginals.append("\n");
        int[] districts = {7, 8, 9};
        double[][][] expected = new double[3][][];
        for (int d = 0; d < 3; d++) {
            double[][] seed = seeds[d == 2 ? 1 : 0];
            expected[d] = margins(seed);
            if (d == 1) {   // district 8: twice district 7's margins, from the same seed
                for (double[] m : expected[d]) for (int k = 0; k < m.length; k++) m[k] *= 2;
            }
            marginals.append(districts[d]);
            for (double[] m : expected[d]) for (double v : m) marginals.append(",").append(v);
            marginals.append("\n");
        }
        write(dir, folder + "marginals.txt", marginals.toString());

        run(dir, "com.pb.evvitro.expansion.GenerateTargets");

        for (int d = 0; d < 3; d++) {
            // Each district gets its own file, d<district>targets.csv, of 20 rows.
            double[][] targets = readGrid(new File(dir, folder + "d" + districts[d] + "targets.csv"));
            assertEquals(20, targets.length);
            assertMargins(expected[d], targets);
            // Cells empty in the district's own PUMA seed stay empty.
            double[][] seed = seeds[d == 2 ? 1 : 0];
            for (int i = 0; i < 20; i++)
                for (int j = 0; j < 30; j++)
                    if (seed[i][j] == 0) assertEquals(0, targets[i][j]);
        }
    }
}
