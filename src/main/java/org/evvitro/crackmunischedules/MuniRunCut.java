/*
 * Holds one run's prefix and first and last stop with times, printing them as a comma-separated
 * row in that order, with an empty prefix shown as "--".
 */
package org.evvitro.crackmunischedules;

class MuniRunCut {
    String startLoc;
    String startTime;
    String endLoc;
    String endTime;
    String prefix;

    public MuniRunCut(String prefix, Object startLocObj, Object startTimeObj, Object endLocObj, Object endTimeObj) {
      this.prefix = prefix;
      startLoc = startLocObj.toString();
      startTime = startTimeObj.toString();
      endLoc = endLocObj.toString();
      endTime = endTimeObj.toString();
      if (prefix.equals("")) this.prefix = "--";
    }

    public String toString() {
        return prefix + "," + startLoc + "," + startTime + "," + endLoc + "," + endTime;
    }
}
