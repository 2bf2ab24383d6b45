/*
 * Stand-in for the common library's TableDataFileReader, which no registry serves: the common
 * type of the readers that turn a file into a TableDataSet.
 */
package com.pb.common.datafile;

import java.io.File;
import java.io.IOException;

public abstract class TableDataFileReader {

    public abstract TableDataSet readFile(File file) throws IOException;
}
