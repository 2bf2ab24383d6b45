/*
 * Checks the schedule tools end to end. CrackMuniSchedule runs on a fixed-column report, RunCuts
 * and ParseSchedules on pages fetched by URL, RouteSchedule on one page, Scrape on copies of
 * pages, and ParseSchedules crawls a site served from a folder. Pages are file: URLs, except in
 * the crawl, where FolderWebServer answers through the child JVM's HTTP proxy setting. row and
 * run24 build fixed-width text so that each time falls under its station heading. Results are
 * compared as the exact CSV text written to the working folder.
 */
package org.evvitro.crackmunischedules;

import static org.evvitro.ProgramRunner.read;
import static org.evvitro.ProgramRunner.run;
import static org.evvitro.ProgramRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import webserver.FolderWebServer;

/**
 * CrackMuniSchedule, RunCuts, ParseSchedules (crawl and parse), RouteSchedule and Scrape on
 * reports and pages made here.
 */
public class MuniScheduleToolsTest {

    @TempDir
    File dir;

    /** Started by RunCuts' test in a JVM of its own: points urlPrefix at a folder, then runs RunCuts. */
    public static void main(String[] args) {
        // This runs in the child JVM that ProgramRunner starts, so the static field is set before
        // RunCuts reads any page. args[0] is the prefix, and the rest are RunCuts' own arguments.
        MuniRouteSchedule.urlPrefix = args[0];
        RunCuts.main(Arrays.copyOfRange(args, 1, args.length));
    }

    /** The prefix padded to n characters, then each cell padded to width w. */
    static String row(String prefix, int n, int w, String... cells) {
        StringBuilder sb = new StringBuilder(String.format("%-" + n + "s", prefix));
        for (String c : cells) sb.append(String.format("%-" + w + "s", c));
        return sb.toString();
    }

    /** A run line: line number and suffix in columns 0-4, a/p/x flag, line flag, trip, run, times. */
    static String run24(String lineAndSuffix, String ampm, String flag, String trip, String run,
                        String... times) {
        // The prefix is 22 characters (fields 5, 1, 4, 4 and 4 wide, with single spaces between)
        // padded to 24. Times therefore land in the same 5-wide columns, from 24 on, as headings
        // built with row(.., 24, 5, ..).
        return row(String.format("%-5s %-1s %-4s %-4s %-4s", lineAndSuffix, ampm, flag, trip, run),
            24, 5, times);
    }

    @Test
    void crackMuniScheduleWritesOneRowPerRun() throws Exception {
        // Each page opens with a line starting "1", with the day at column 1 and the route at
        // column 20; the direction sits at column 48 of the next line. The LN and NO lines stack
        // into station names such as "LEAV TERM". The notes, the blank line and the "0" page break
        // add no rows, and the second page brings its own day, route, direction and stations.
        File report = write(dir, "runcuts.txt", String.join("\n",
            "1" + row("WEEKDAY", 19, 60, "5 FULTON"),
            row("", 48, 17, "INBOUND"),
            " report notes",
            row(" LN", 24, 5, "BAY", "MKT", "VAN", "LEAV"),
            row(" NO", 24, 5, "ST", "ST", "NESS", "TERM"),
            "      ",
            run24(" 5  L", "a", "EXP", "12", "101", "5:30", "5:42", "5:55", "6:01"),
            run24(" 5", "p", "", "13", "102", "", "1:30", "1:41"),
            "0 page break",
            run24(" 5", "x", "", "14", "103", "12:10", "12:20"),
            run24(" 5", "a", "", "15", "104", "", "", "", "6:30"),
            "1" + row("SATURDAY", 19, 60, "38 GEARY"),
            row("", 48, 17, "OUTBOUND"),
            row(" LN", 24, 5, "FRY", "VAN"),
            row(" NO", 24, 5, "BLDG", "NESS"),
            run24(" 38", "a", "", "21", "201", "6:00", "6:20")) + "\n");
        File out = new File(dir, "out.csv");

        assertTrue(run(dir, "org.evvitro.crackmunischedules.CrackMuniSchedule", report.getPath())
            .contains("Usage: java -jar CrackMuniSchedule.jar"));
        // Run 101's 6:01 sits under LEAV TERM, so the run ends at VAN NESS 5:55. Run 102 has no
        // first time, so it starts at MKT ST. Start times become hour*100 + minutes, plus 1200 for
        // p and x: 5:30 is 530, p 1:30 is 1330 and x 12:10 is 2410. End times stay as printed, and
        // " 5  L" loses its spaces to give 5L.
        run(dir, "org.evvitro.crackmunischedules.CrackMuniSchedule", report.getPath(), out.getPath());

        // A run ending under LEAV TERM ends at the station before, unless that is its only time;
        // p and x times become 24-hour.
        assertEquals("5 FULTON,weekday,inbound,5L,EXP,a,12,101,BAY ST,530,VAN NESS,5:55\n"
            + "5 FULTON,weekday,inbound,5,,p,13,102,MKT ST,1330,VAN NESS,1:41\n"
            + "5 FULTON,weekday,inbound,5,,x,14,103,BAY ST,2410,MKT ST,12:20\n"
            + "5 FULTON,weekday,inbound,5,,a,15,104,LEAV TERM,630,LEAV TERM,6:30\n"
            + "38 GEARY,saturday,outbound,38,,a,21,201,FRY BLDG,600,VAN NESS,6:20\n", read(out));
    }

    @Test
    void runCutsWritesTheRunsOfEveryRotationPage() throws Exception {
        String header = " WEEKDAY SCHEDULE\n EFFECTIVE 2008\n\n"
            + row("LN", 24, 5, "BAY", "MKT", "VAN", "LEAV") + "\n"
            + row("NO", 24, 5, "ST", "ST", "NESS", "TERM") + "\n";
        write(dir, "pages/WKD_I_RTE_5_FULTON.HTML", "<html><body><pre>\n" + header
            + run24(" 5  L", "a", "EXP", "12", "101", "5:30", "5:42", "5:55", "6:01") + "\n"
            + run24(" 5", "p", "", "13", "102", "", "1:30", "1:41") + "\n"
            + header
            + run24(" 108", "a", "", "14", "103", "7:00", "7:10") + "\n"
            + "</pre></body></html>\n");
        // A page with only a header, and no runs, also gives an err row. Pages are handled in
        // rotation order, and only a page with runs is followed by a blank line.
        write(dir, "pages/WKD_O_RTE_38_GEARY.HTML", "<pre>\n" + header + "</pre>\n");
        File rotation = write(dir, "rotation.csv",
            "/pages/WKD_I_RTE_5_FULTON.HTML,x\n/pages/WKD_I_RTE_9_GONE.HTML,z\n/pages/WKD_O_RTE_38_GEARY.HTML,y\n");

        run(dir, MuniScheduleToolsTest.class.getName(), dir.toURI().toString(), rotation.getPath());

        // The repeated page header is skipped; a run ending under LEAV TERM ends one station before.
        // The line number is read from columns 1-3; a page that can't be opened prints as err.
        assertEquals("5 FULTON,Inbound,5  ,L,12  ,101 ,BAY ST ,5:30,VAN NESS ,5:55,Weekday\n"
            + "5 FULTON,Inbound,5  , ,13  ,102 ,MKT ST ,1:30,VAN NESS ,1:41,Weekday\n"
            + "5 FULTON,Inbound,108, ,14  ,103 ,BAY ST ,7:00,MKT ST ,7:10,Weekday\n\n"
            + "err,9 GONE\nerr,38 GEARY\n", read(new File(dir, "runcuts.csv")));
    }

    /** Timetable pages read by RouteSchedule: one for a given layout, one to detect, one empty. */
    String[] writeTimetablePages() throws Exception {
        // Tags are stripped before columns are counted. That puts the times at columns 5, 15 and
        // 21, that is 5, then 5+10, then 15+6, which are the numbers in this page's list row. Each
        // station name joins its three heading lines, as in "Bay St & Pine".
        File given = write(dir, "5.txt", String.join("\n",
            "<hr>     Bay       Mkt   Van   ",
            "Line St &      St &  Ness  ",
            "     Pine      Main  Ave   ",
            "5L   5:30      5:42  5:55  ",
            "5L             6:10  6:20  ",
            "<strong>end</strong>") + "\n");
        String titles = "        Bay   Mkt   Van\nLine   St &  St &  Ness\n       Pine  Main   Ave\n";
        // The title block appears twice. The second run has no first time, so it starts under Mkt.
        // Detected cells keep their leading spaces, as in "  7:00", and the Line column comes out
        // blank.
        File detected = write(dir, "38.txt", titles + "       7:00  7:12  7:25\n"
            + titles + "             8:00  8:14\n<strong>end</strong>\n");
        File none = write(dir, "none.txt", "nothing\nno runs today\nnothing\n");
        return new String[] {given.toURI() + "?D=WD&DR=IB", detected.toURI() + "?D=SA&DR=OB",
            none.toURI().toString()};
    }

    @Test
    void parseSchedulesWritesRunCutsForGivenAndDetectedLayouts() throws Exception {
        String[] url = writeTimetablePages();
        String gone = new File(dir, "gone.txt").toURI().toString();
        // Each row holds a name, three layout numbers (-1 to detect) and a URL. gone.txt is never
        // written, and "bad" has a non-number in a number field.
        File list = write(dir, "scheds.csv", "5,5,10,6," + url[0] + "\ngone,-1,-1,-1," + gone
            + "\n38,-1,-1,-1," + url[1] + "\nbad,x,-1,-1," + url[1] + "\nnone,-1,-1,-1," + url[2] + "\n");

        // A page that can't be opened is an err row; a malformed row is reported and skipped.
        assertTrue(run(dir, "org.evvitro.crackmunischedules.ParseSchedules", list.getPath())
            .contains("NumberFormatException"));

        assertEquals("5,--,Inbound,5L   ,Bay St & Pine ,5:30  ,Van Ness Ave ,5:55  ,Weekday\n"
            + "5,--,Inbound,5L   ,Mkt St & Main ,6:10  ,Van Ness Ave ,6:20  ,Weekday\n\n"
            + "err,gone," + gone + "\n"
            + "38,--,Outbound,     ,Bay St & Pine ,  7:00,Van Ness Ave ,  7:25,Saturday\n"
            + "38,--,Outbound,     ,Mkt St & Main ,  8:00,Van Ness Ave ,  8:14,Saturday\n\n"
            + "err,none," + url[2] + "\n", read(new File(dir, "runcuts.csv")));
    }

    @Test
    void routeSchedulePrintsOnePage() throws Exception {
        String url = writeTimetablePages()[1];
        assertTrue(run(dir, "org.evvitro.crackmunischedules.RouteSchedule", url)
            .contains(",--,Outbound,     ,Mkt St & Main ,  8:00,Van Ness Ave ,  8:14,Saturday\n"));
    }

    @Test
    void scrapeSavesPagesAndListsTheCopies() throws Exception {
        String[] url = writeTimetablePages();
        File list = write(dir, "list.csv", "5,5,10,6," + url[0] + "\n38,-1,-1,-1," + url[1] + "\nbad,x\n");

        // The malformed last row is reported.
        assertTrue(run(dir, "org.evvitro.crackmunischedules.Scrape", list.getPath())
            .contains("NumberFormatException"));

        assertEquals("5,5,10,6,file:///c:/local/5-D=WD&DR=IB.wri\n"
            + "38,-1,-1,-1,file:///c:/local/38-D=SA&DR=OB.wri\n", read(new File(dir, "localSched.csv")));
        assertEquals("     Bay       Mkt   Van   \nLine St &      St &  Ness  \n     Pine      Main  Ave   \n"
            + "5L   5:30      5:42  5:55  \n5L             6:10  6:20  \n",
            read(new File(dir, "5-D=WD&DR=IB.wri")));
    }

    @Test
    void parseSchedulesCrawlsTheSiteTwoLevelsDeep() throws Exception {
        File site = new File(dir, "site");
        // URL paths, queries included, are file names in the site folder. The index links the
        // route pages through anchors with a name attribute, beside a Help link, and each route
        // page links its timetables and a stops page.
        write(site, "cgi-bin/muni/timetable", "<html><body>"
            + "<a name=\"5\" href=\"/cgi-bin/muni/timetable?L=5\">5-Fulton</a>"
            + "<a name=\"38\" href=\"/cgi-bin/muni/timetable?L=38\">38-Geary</a>"
            + "<a href=\"/help\">Help</a></body></html>\n");
        write(site, "cgi-bin/muni/timetable?L=5", "<html><body>"
            + "<a href=\"/cgi-bin/muni/timetable?L=5&amp;D=WD&amp;DR=IB\">Inbound</a>"
            + "<a href=\"/cgi-bin/muni/timetable?L=5&amp;D=WD&amp;DR=OB\">Outbound</a>"
            + "<a href=\"/cgi-bin/muni/stops?L=5\">Stops</a></body></html>\n");
        write(site, "cgi-bin/muni/timetable?L=38", "<html><body>"
            + "<a href=\"/cgi-bin/muni/timetable?L=38&amp;D=SA&amp;DR=IB\">Inbound</a></body></html>\n");
        HttpServer server = FolderWebServer.start(site, 0);
        try {
            // The proxy settings send the child JVM's http requests to the local server, so the
            // site's host is answered from the folder. With no arguments, ParseSchedules crawls
            // instead of reading a list.
            run(dir, "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getAddress().getPort(),
                "org.evvitro.crackmunischedules.ParseSchedules");
        } finally {
            server.stop(0);
        }

        // There is one row per timetable link, with "&amp;" turned into "&" and layout -1,-1,-1.
        // The Help and stops links are not listed.
        String site1 = "http://www.transitinfo.org/cgi-bin/muni/timetable?";
        assertEquals("5,-1,-1,-1," + site1 + "L=5&D=WD&DR=IB\n"
            + "5,-1,-1,-1," + site1 + "L=5&D=WD&DR=OB\n"
            + "38,-1,-1,-1," + site1 + "L=38&D=SA&DR=IB\n", read(new File(dir, "scheds.csv")));
    }
}
