package org.evvitro.crackmunischedules;

/**
 * A single run cut: a start location and time, and an end location and time.
 * The start time is normalized to a 24-hour-style number using the am/pm flag.
 */
class RunCut {
  String startLoc;
  String startTime;
  String endLoc;
  String endTime;
  String prefix;
  String tranNum;
  String runNum;
  String lineNumber;
  String lineSuffix;
  String ampm;
  String lineFlag;

  /**
   * Creates a RunCut object
   */
  public RunCut(String tranNum,String runNum, 
      String lineNumber, String lineSuffix,
      String ampm, String lineFlag, Object start, Object startTime,
      Object end, Object endTime) {
    this.tranNum = tranNum; this.runNum = runNum;
    this.lineNumber=lineNumber;
    this.lineSuffix=lineSuffix;
    this.ampm=ampm;
    this.lineFlag=lineFlag;
    startLoc = start.toString();
    this.startTime = startTime.toString();
    endLoc = end.toString();
    this.endTime = endTime.toString();

    StringBuffer sb = new StringBuffer("");
    for (int i=0; i<this.startTime.length(); i++) {
      if (Character.isDigit(this.startTime.charAt(i))) {
        sb.append(this.startTime.charAt(i));
      }
    }
    // Only digits are kept and read as HHMM, and a string with no digits throws. For "p", 1:30
    // becomes 1330 and 12 stays 12. For "x", 1:15 becomes 2515 and 12:10 becomes 2410. endTime is
    // left as given.
    int stime = Integer.parseInt(sb.toString());
    int hour=stime/100;
    int minutes=stime - 100*hour;
    if ("p".equals(ampm)) {
      if (hour!=12) hour+=12;
    }
    if ("x".equals(ampm)) {
      if (hour!=12) hour+=24;
      else if (hour==12) 
        hour+=12;
    }
    stime=100*hour+minutes;
    this.startTime = ""+stime;
  }
                       
  @Override
  public String toString() {
    return ""+lineNumber+lineSuffix+","+lineFlag+","+ampm+","
      +tranNum+","+runNum+","
      +startLoc+","+startTime+","+endLoc+","+endTime;
  }
}
