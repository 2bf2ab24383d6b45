/*
 * Stand-in for the common library's NDimensionalMatrixBalancerDouble, which no registry serves:
 * balances a seed matrix to target margins by iterative proportional fitting.
 */
package com.pb.common.matrix;

public class NDimensionalMatrixBalancerDouble {

    static final int MAX_ITERATIONS = 1000;
    static final double TOLERANCE = 1e-6;

    private boolean trace;
    private NDimensionalMatrixDouble seed;
    private double[][] targets;
    private NDimensionalMatrixDouble balanced;

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public void setSeed(NDimensionalMatrixDouble seed) {
        this.seed = seed;
        this.targets = new double[seed.shape.length][];
    }

    /** Target sums for each index of the given dimension. */
    public void setTarget(double[] targets, int dimension) {
        this.targets[dimension] = targets;
    }

    /**
     * Scales a copy of the seed one dimension at a time until every margin is within TOLERANCE
     * (relative to its target, or absolute below 1) or MAX_ITERATIONS passes are made.
     */
    public void balance() {
        int[] shape = seed.shape;
        balanced = new NDimensionalMatrixDouble(seed.name, shape.length, shape);
        double[] cells = balanced.values;
        System.arraycopy(seed.values, 0, cells, 0, cells.length);

        for (int iteration = 1; iteration <= MAX_ITERATIONS; iteration++) {
            for (int d = 0; d < shape.length; d++) {
                if (targets[d] == null) continue;
                double[] sums = margin(cells, d);
                for (int k = 0; k < cells.length; k++) {
                    int i = indexIn(k, d);
                    if (sums[i] > 0) cells[k] *= targets[d][i] / sums[i];
                }
            }
            double gap = largestGap(cells);
            if (trace) System.out.println("Iteration " + iteration + ": largest margin gap " + gap);
            if (gap <= TOLERANCE) break;
        }
    }

    private double largestGap(double[] cells) {
        double gap = 0;
        for (int d = 0; d < seed.shape.length; d++) {
            if (targets[d] == null) continue;
            double[] sums = margin(cells, d);
            for (int i = 0; i < sums.length; i++) {
                gap = Math.max(gap, Math.abs(sums[i] - targets[d][i]) / Math.max(1, Math.abs(targets[d][i])));
            }
        }
        return gap;
    }

    /** Sum of the cells for each index of dimension d. */
    private double[] margin(double[] cells, int d) {
        double[] sums = new double[seed.shape[d]];
        for (int k = 0; k < cells.length; k++) {
            sums[indexIn(k, d)] += cells[k];
        }
        return sums;
    }

    /** Index along dimension d of the cell at row-major position k. */
    private int indexIn(int k, int d) {
        int[] shape = seed.shape;
        for (int e = shape.length - 1; e > d; e--) {
            k /= shape[e];
        }
        return k % shape[d];
    }

    /** A new matrix; the seed is left as it was. */
    public NDimensionalMatrixDouble getBalancedMatrix() {
        return balanced;
    }
}
