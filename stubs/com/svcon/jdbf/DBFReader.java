/*
 * Stand-in for the jdbf library's DBFReader, which no registry serves: reads a dBase file record
 * by record, handing the work on to javadbf. A whole number comes back as text without a decimal
 * point, and text is trimmed.
 */
package com.svcon.jdbf;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class DBFReader {

    private com.linuxense.javadbf.DBFReader reader;
    private Object[] next;

    public DBFReader(String fileName) throws JDBFException {
        try {
            reader = new com.linuxense.javadbf.DBFReader(new FileInputStream(fileName));
            next = reader.nextRecord();
        } catch (IOException | RuntimeException e) {
            throw new JDBFException(e);
        }
    }

    public int getFieldCount() {
        return reader.getFieldCount();
    }

    public JDBField getField(int i) {
        return new JDBField(reader.getField(i).getName());
    }

    public boolean hasNextRecord() throws JDBFException {
        return next != null;
    }

    public Object[] nextRecord() throws JDBFException {
        Object[] record = next;
        try {
            next = reader.nextRecord();
        } catch (RuntimeException e) {
            throw new JDBFException(e);
        }
        for (int i = 0; i < record.length; i++) {
            if (record[i] instanceof String) {
                record[i] = ((String) record[i]).trim();
            } else if (record[i] instanceof Number) {
                BigDecimal n = new BigDecimal(record[i].toString()).stripTrailingZeros();
                record[i] = n.scale() <= 0 ? n.toBigInteger().toString() : n.toPlainString();
            }
        }
        return record;
    }

    public void close() throws JDBFException {
        reader.close();
    }
}
