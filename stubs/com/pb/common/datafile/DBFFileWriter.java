/*
 * Stand-in for the common library's DBFFileWriter, which no registry serves: writes a
 * TableDataSet as a dBase file with one numeric field per column, through javadbf.
 */
package com.pb.common.datafile;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DBFFileWriter {

    static final int FIELD_LENGTH = 18;

    /** Column c is written with decimals[c-1] decimal places. */
    public void writeFile(TableDataSet table, int[] decimals, File file) throws IOException {
        DBFField[] fields = new DBFField[table.getColumnCount()];
        for (int c = 0; c < fields.length; c++) {
            fields[c] = new DBFField(table.getColumnLabel(c + 1), DBFDataType.NUMERIC,
                    FIELD_LENGTH, decimals[c]);
        }
        DBFWriter writer = new DBFWriter(new FileOutputStream(file));
        try {
            writer.setFields(fields);
            for (int r = 1; r <= table.getRowCount(); r++) {
                Object[] record = new Object[fields.length];
                for (int c = 0; c < fields.length; c++) {
                    record[c] = Double.valueOf(table.getValueAt(r, c + 1));
                }
                writer.addRecord(record);
            }
            writer.close();
        } catch (DBFException e) {
            throw new IOException(e);
        }
    }

    /** The file is complete when writeFile returns. */
    public void close() {
    }
}
