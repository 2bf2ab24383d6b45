/*
 * Holds one run's line number, prefix, tranNum, runNum and first and last stop with times, and
 * prints them as a comma-separated row in that order.
 */
package org.evvitro.crackmunischedules;

class MRunCut {
    String startLoc;
    String startTime;
    String endLoc;
    String endTime;
    String prefix;
    String tranNum;
    String runNum;
    String lineNumber;

    public MRunCut(
                String prefix,
                String tranNum,
                String runNum,
                String lineNumber,
                Object startLocObj,
                Object startTimeObj,
                Object endLocObj,
                Object endTimeObj) {

      this.prefix = prefix;
      this.tranNum = tranNum;
      this.runNum = runNum;
      this.lineNumber = lineNumber;
      // The four location and time objects are turned into strings here, so none of them may be
      // null.
      startLoc = startLocObj.toString();
      startTime = startTimeObj.toString();
      endLoc = endLocObj.toString();
      endTime = endTimeObj.toString();
      // An empty prefix is stored as "--" so that column of the row is not left blank.
      if (prefix.equals("")) this.prefix = "--";
    }

    public String toString() {
        return lineNumber + "," + prefix + "," +
                  tranNum + "," + runNum + "," +
                  startLoc + "," + startTime + "," +
                  endLoc + "," + endTime;
    }
}
