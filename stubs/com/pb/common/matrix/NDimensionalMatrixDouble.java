/*
 * Stand-in for the common library's NDimensionalMatrixDouble, which no registry serves: a dense
 * matrix of any number of dimensions, read from and printed to a text grid with one index of
 * dimension 0 per line.
 */
package com.pb.common.matrix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class NDimensionalMatrixDouble {

    String name = "";
    int[] shape = new int[0];
    double[] values = new double[0];

    public NDimensionalMatrixDouble() {
    }

    /** A matrix of the given shape with every cell 0. */
    public NDimensionalMatrixDouble(String name, int dimensions, int[] shape) {
        this.name = name;
        this.shape = new int[dimensions];
        System.arraycopy(shape, 0, this.shape, 0, dimensions);
        this.values = new double[size(this.shape)];
    }

    /** Reads a two-dimensional grid: one row a line, values separated by commas or blanks. */
    public NDimensionalMatrixDouble(String fileName) {
        this.name = fileName;
        ArrayList<double[]> rows = new ArrayList<double[]>();
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) continue;
                String[] cells = line.split("[,\\s]+");
                double[] row = new double[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    row[j] = Double.parseDouble(cells[j]);
                }
                rows.add(row);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("Error reading matrix file " + fileName, e);
        }
        int columns = rows.isEmpty() ? 0 : rows.get(0).length;
        shape = new int[] {rows.size(), columns};
        values = new double[size(shape)];
        for (int i = 0; i < rows.size(); i++) {
            System.arraycopy(rows.get(i), 0, values, i * columns, columns);
        }
    }

    static int size(int[] shape) {
        int n = 1;
        for (int s : shape) n *= s;
        return n;
    }

    /** Position of a location in the row-major value array. */
    int offset(int[] location) {
        int offset = 0;
        for (int d = 0; d < shape.length; d++) {
            if (location[d] < 0 || location[d] >= shape[d]) {
                throw new IndexOutOfBoundsException("Index " + location[d] + " outside dimension " + d);
            }
            offset = offset * shape[d] + location[d];
        }
        return offset;
    }

    public double getValue(int[] location) {
        return values[offset(location)];
    }

    public void setValue(double value, int[] location) {
        values[offset(location)] = value;
    }

    /** Writes one line per index of dimension 0, the remaining cells in row-major order. */
    public void printMatrixDelimited(String delimiter, String fileName) {
        try {
            PrintWriter out = new PrintWriter(fileName);
            int rows = shape.length == 0 ? 0 : shape[0];
            int perRow = rows == 0 ? 0 : values.length / rows;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < perRow; j++) {
                    out.print((j > 0 ? delimiter : "") + values[i * perRow + j]);
                }
                out.println();
            }
            out.close();
        } catch (IOException e) {
            throw new RuntimeException("Error writing matrix file " + fileName, e);
        }
    }
}
