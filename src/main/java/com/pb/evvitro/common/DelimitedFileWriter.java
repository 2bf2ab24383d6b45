/*
 * Writes a TableDataSet as delimited text: an optional label line, then one line per row, each
 * cell formatted with its column's decimal places and joined by the delimiter. The setters only
 * affect files written after they are called.
 */
package com.pb.evvitro.common;

import com.pb.common.datafile.TableDataSet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a table as delimited text, column j with decimals[j] decimal places, optionally after a
 * line of column labels.
 */
public class DelimitedFileWriter {

    private String delimChar = ",";
    private boolean writeColumnLabels = true;

    public void setDelimChar(String delimChar) {
        this.delimChar = delimChar;
    }

    public void setWriteColumnLabels(boolean writeColumnLabels) {
        this.writeColumnLabels = writeColumnLabels;
    }

    public void writeFile(TableDataSet table, File file, int[] decimals) throws IOException {
        PrintWriter out = new PrintWriter(file);
        int nCols = table.getColumnCount();
        if (writeColumnLabels) {
            for (int c = 1; c <= nCols; c++) {
                out.print((c > 1 ? delimChar : "") + table.getColumnLabel(c));
            }
            out.println();
        }
        for (int r = 1; r <= table.getRowCount(); r++) {
            for (int c = 1; c <= nCols; c++) {
                // decimals counts from 0 while table columns count from 1, so it needs at least
                // one entry per column; an entry of 2 gives "%.2f", printing 3.14159 as 3.14.
                String value = String.format("%." + decimals[c-1] + "f", table.getValueAt(r, c));
                out.print((c > 1 ? delimChar : "") + value);
            }
            out.println();
        }
        out.close();
        // PrintWriter does not throw when a write fails, so checkError after close is what turns a
        // failed write into an IOException.
        if (out.checkError()) {
            throw new IOException("Error writing " + file);
        }
    }

    /**
     * The file is complete when writeFile returns.
     */
    public void close() {
    }
}
