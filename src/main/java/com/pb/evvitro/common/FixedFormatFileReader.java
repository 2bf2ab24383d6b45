package com.pb.evvitro.common;

import com.pb.common.datafile.TableDataFileReader;
import com.pb.common.datafile.TableDataSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a fixed-format zonal file: the first line holds the column labels, and each later line one
 * value per label, in columns separated by blanks. Text that is not a number reads as 0.
 */
public class FixedFormatFileReader extends TableDataFileReader {

    public TableDataSet readFile(File file) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        String[] labels = in.readLine().trim().split("\\s+");
        ArrayList<float[]> rows = new ArrayList<float[]>();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() == 0) continue;
            String[] fields = line.trim().split("\\s+");
            float[] row = new float[labels.length];
            for (int c = 0; c < labels.length && c < fields.length; c++) {
                try {
                    row[c] = Float.parseFloat(fields[c]);
                } catch (NumberFormatException e) {
                    row[c] = 0;
                }
            }
            rows.add(row);
        }
        in.close();
        return TableDataSet.create(rows.toArray(new float[rows.size()][]), labels);
    }
}
