/*
 * Stand-in for the common library's SummitFileWriter, which no registry serves: writes a SUMMIT
 * file as plain text. Line 1 is the title; line 2 holds zones, market segments, transit and auto
 * in-vehicle times, purpose and time of day; then one line per record: ptaz, ataz, market, trips,
 * motorized trips, expAuto, walk-transit available share, transit share of walk transit,
 * drive-transit-only share, transit share of drive transit only. Every write is flushed, so a
 * write error shows at once.
 */
package com.pb.common.summit;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class SummitFileWriter {

    private PrintWriter out;

    public void openFile(String fileName) throws IOException {
        out = new PrintWriter(new FileWriter(fileName));
    }

    public void writeHeader(SummitHeader h) throws IOException {
        write(h.title + "\n" + h.zones + "," + h.marketSegments + "," + h.transitInVehicleTime + ","
                + h.autoInVehicleTime + "," + h.purpose + "," + h.timeOfDay);
    }

    public void writeRecord(SummitRecord r) throws IOException {
        write(r.getPtaz() + "," + r.getAtaz() + "," + r.getMarket() + "," + r.getTrips() + ","
                + r.getMotorizedTrips() + "," + r.getExpAuto() + ","
                + r.getWalkTransitAvailableShare() + "," + r.getTransitShareOfWalkTransit() + ","
                + r.getDriveTransitOnlyShare() + "," + r.getTransitShareOfDriveTransitOnly());
    }

    private void write(String line) throws IOException {
        out.println(line);
        out.flush();
        if (out.checkError()) {
            throw new IOException("Error writing SUMMIT file");
        }
    }

    public void close() {
        out.close();
    }
}
