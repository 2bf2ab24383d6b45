/*
 * Stand-in for the common library's CSVFileReader, which no registry serves: reads a
 * comma-separated file into a TableDataSet. Numbers become the values; each cell keeps its text.
 */
package com.pb.common.datafile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CSVFileReader extends TableDataFileReader {

    public TableDataSet readFile(File file) throws IOException {
        return readFile(file, true);
    }

    /** Without a label line the columns are named column_1, column_2, ... */
    public TableDataSet readFile(File file, boolean columnLabelsPresent) throws IOException {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        BufferedReader in = new BufferedReader(new FileReader(file));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() > 0) {
                rows.add(split(line));
            }
        }
        in.close();

        String[] labels;
        if (columnLabelsPresent) {
            labels = rows.remove(0);
        } else {
            labels = new String[rows.isEmpty() ? 0 : rows.get(0).length];
            for (int c = 0; c < labels.length; c++) {
                labels[c] = "column_" + (c + 1);
            }
        }

        TableDataSet table = new TableDataSet();
        for (int c = 0; c < labels.length; c++) {
            float[] values = new float[rows.size()];
            String[] cells = new String[rows.size()];
            for (int r = 0; r < rows.size(); r++) {
                String[] row = rows.get(r);
                cells[r] = c < row.length ? row[c] : "";
                try {
                    values[r] = Float.parseFloat(cells[r]);
                } catch (NumberFormatException e) {
                    values[r] = 0;
                }
            }
            table.appendColumn(values, cells, labels[c]);
        }
        return table;
    }

    private static String[] split(String line) {
        String[] fields = line.split(",", -1);
        for (int i = 0; i < fields.length; i++) {
            String f = fields[i].trim();
            if (f.length() > 1 && f.startsWith("\"") && f.endsWith("\"")) {
                f = f.substring(1, f.length() - 1);
            }
            fields[i] = f;
        }
        return fields;
    }

    /** The file is closed when readFile returns. */
    public void close() {
    }
}
