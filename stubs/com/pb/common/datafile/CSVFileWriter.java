/*
 * Stand-in for the common library's CSVFileWriter, which no registry serves: writes a
 * TableDataSet as a label line followed by one comma-separated line per row.
 */
package com.pb.common.datafile;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class CSVFileWriter {

    public void writeFile(TableDataSet table, File file) throws IOException {
        PrintWriter out = new PrintWriter(file);
        for (int c = 1; c <= table.getColumnCount(); c++) {
            out.print((c > 1 ? "," : "") + table.getColumnLabel(c));
        }
        out.println();
        for (int r = 1; r <= table.getRowCount(); r++) {
            for (int c = 1; c <= table.getColumnCount(); c++) {
                out.print((c > 1 ? "," : "") + table.getStringValueAt(r, c));
            }
            out.println();
        }
        out.close();
        if (out.checkError()) {
            throw new IOException("Error writing " + file);
        }
    }

    /** The file is complete when writeFile returns. */
    public void close() {
    }
}
