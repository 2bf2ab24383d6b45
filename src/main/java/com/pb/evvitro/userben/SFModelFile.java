/*
 * Reader contract used by CreateSummitFile: open a file, read one purpose, then sort and query the
 * records.
 */
package com.pb.evvitro.userben;

import java.io.IOException;
import java.util.ArrayList;

public interface SFModelFile {

	void openFile(String fileName) throws IOException;
	void readData(byte tourPurpose) throws IOException;
	ArrayList getRecords();
	void sortRecords();
	int getNumberOfZones();
	int getNumberOfMarkets();
}
