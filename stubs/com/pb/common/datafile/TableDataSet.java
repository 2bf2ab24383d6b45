/*
 * Stand-in for the common library's TableDataSet, which no registry serves: a table of float
 * columns with labels, rows and columns numbered from 1. Each cell read from a file also keeps its
 * text, returned by getStringValueAt.
 */
package com.pb.common.datafile;

import java.util.ArrayList;
import java.util.HashMap;

public class TableDataSet {

    private ArrayList<String> labels = new ArrayList<String>();
    private ArrayList<float[]> values = new ArrayList<float[]>();
    /** Cell text as read; null where the cell was set as a number. */
    private ArrayList<String[]> text = new ArrayList<String[]>();
    private int rowCount = 0;
    private HashMap<Integer, Integer> index;

    /** Builds a table from data[row][column]. */
    public static TableDataSet create(float[][] data, String[] columnLabels) {
        TableDataSet table = new TableDataSet();
        for (int c = 0; c < columnLabels.length; c++) {
            float[] column = new float[data.length];
            for (int r = 0; r < data.length; r++) {
                column[r] = data[r][c];
            }
            table.appendColumn(column, columnLabels[c]);
        }
        return table;
    }

    /** Appends a column whose cells keep their text; used by the file readers. */
    void appendColumn(float[] data, String[] cellText, String label) {
        if (labels.isEmpty()) {
            rowCount = data.length;
        }
        labels.add(label);
        values.add(data);
        text.add(cellText);
    }

    public void appendColumn(float[] data, String label) {
        appendColumn(data.clone(), new String[data.length], label);
    }

    public void appendColumn(int[] data, String label) {
        float[] column = new float[data.length];
        for (int r = 0; r < data.length; r++) {
            column[r] = data[r];
        }
        appendColumn(column, new String[data.length], label);
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return labels.size();
    }

    /** Position of the labelled column, from 1, or -1 when there is none. */
    public int getColumnPosition(String label) {
        int i = labels.indexOf(label);
        return i < 0 ? -1 : i + 1;
    }

    public String getColumnLabel(int column) {
        return labels.get(column - 1);
    }

    private int position(String label) {
        int column = getColumnPosition(label);
        if (column < 0) {
            throw new RuntimeException("No column named " + label);
        }
        return column;
    }

    public float getValueAt(int row, int column) {
        return values.get(column - 1)[row - 1];
    }

    public float getValueAt(int row, String column) {
        return getValueAt(row, position(column));
    }

    public String getStringValueAt(int row, int column) {
        String s = text.get(column - 1)[row - 1];
        return s != null ? s : format(getValueAt(row, column));
    }

    public String getStringValueAt(int row, String column) {
        return getStringValueAt(row, position(column));
    }

    public void setValueAt(int row, int column, float value) {
        values.get(column - 1)[row - 1] = value;
        text.get(column - 1)[row - 1] = null;
    }

    public void setValueAt(int row, String column, float value) {
        setValueAt(row, position(column), value);
    }

    public float[] getRowValues(int row) {
        float[] rowValues = new float[getColumnCount()];
        for (int c = 0; c < rowValues.length; c++) {
            rowValues[c] = values.get(c)[row - 1];
        }
        return rowValues;
    }

    public float[] getColumnAsFloat(String column) {
        return values.get(position(column) - 1).clone();
    }

    public int[] getColumnAsInt(String column) {
        float[] data = values.get(position(column) - 1);
        int[] ints = new int[data.length];
        for (int r = 0; r < data.length; r++) {
            ints[r] = (int) data[r];
        }
        return ints;
    }

    public String[] getColumnAsString(String column) {
        int c = position(column);
        String[] strings = new String[rowCount];
        for (int r = 0; r < rowCount; r++) {
            strings[r] = getStringValueAt(r + 1, c);
        }
        return strings;
    }

    public void setColumnAsInt(int column, int[] data) {
        for (int r = 0; r < data.length; r++) {
            setValueAt(r + 1, column, data[r]);
        }
    }

    /** Indexes the rows by the whole-number value of the given column. */
    public void buildIndex(int column) {
        index = new HashMap<Integer, Integer>();
        for (int r = 1; r <= rowCount; r++) {
            index.put((int) getValueAt(r, column), r);
        }
    }

    /** Row holding the key in the indexed column, or -1 when no row does. */
    public int getIndexedRowNumber(int key) {
        Integer row = index.get(key);
        return row == null ? -1 : row;
    }

    public float getIndexedValueAt(int key, int column) {
        return getValueAt(getIndexedRowNumber(key), column);
    }

    /** Whole numbers are written without a decimal point. */
    static String format(float value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
