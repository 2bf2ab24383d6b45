/*
 * Runs Splitter, Replacer, NodeCracker and TransitSummary in JVMs of their own, and LineCracker
 * through its constructor in this JVM. Each works on inputs written into a temporary folder, and
 * the test checks the files or printed text they leave. writeDbf builds the dBase inputs with
 * javadbf, and NodeCracker's spreadsheet is read back with jxl. The started programs use the
 * temporary folder as their working folder, so Replacer and TransitSummary can name files
 * relatively.
 */
package org.evvitro;

import static org.evvitro.ProgramRunner.read;
import static org.evvitro.ProgramRunner.run;
import static org.evvitro.ProgramRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.evvitro.cracker.LineCracker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Splitter, Replacer, LineCracker, NodeCracker and TransitSummary on files made here.
 */
public class NetworkFileToolsTest {

    @TempDir
    File dir;

    /** Writes a DBF whose columns are numeric where the first row holds a number, else text. */
    static void writeDbf(File file, String[] names, Object[][] rows) throws Exception {
        // Each field's type is chosen from rows[0] alone. This is why TransitSummary's all-string
        // rows keep "2.5" as text.
        DBFField[] fields = new DBFField[names.length];
        for (int i = 0; i < names.length; i++) {
            // Numeric fields are 10 wide with no decimals, and text fields are 30 characters.
            fields[i] = rows[0][i] instanceof Number
                ? new DBFField(names[i], DBFDataType.NUMERIC, 10, 0)
                : new DBFField(names[i], DBFDataType.CHARACTER, 30);
        }
        DBFWriter writer = new DBFWriter(new FileOutputStream(file));
        writer.setFields(fields);
        for (Object[] row : rows) {
            writer.addRecord(row);
        }
        writer.close();
    }

    @Test
    void splitterWritesOneJobFilePerSection() throws Exception {
        File in = write(dir, "all.job", "RUN PGM=A\n@@@\nRUN PGM=B\nLINE 2\n@@@\nRUN PGM=C\n");
        String usage = run(dir, "org.evvitro.util.Splitter", in.getPath());
        assertTrue(usage.contains("Usage:  Splitter infile outfile"));

        // The second argument is a prefix: section n goes to prefix + n + ".job", counting from 1.
        // The "@@@" lines are left out, and the last section gets a file even though no separator
        // follows it.
        run(dir, "org.evvitro.util.Splitter", in.getPath(), new File(dir, "part").getPath());
        assertEquals("RUN PGM=A\n", read(new File(dir, "part1.job")));
        assertEquals("RUN PGM=B\nLINE 2\n", read(new File(dir, "part2.job")));
        assertEquals("RUN PGM=C\n", read(new File(dir, "part3.job")));
        assertFalse(new File(dir, "part4.job").exists());
    }

    @Test
    void replacerTagsTokensWithTheFileIndex() throws Exception {
        write(dir, "a.s", "FILEI MATI=ATWEG.skm\nFILEO MATO=WTWEG.skm\n");
        write(dir, "b.s", "MATI=WBWEG.skm\nno token here\n");

        run(dir, "org.evvitro.util.Replacer");

        String a = read(new File(dir, "a.s2"));
        String b = read(new File(dir, "b.s2"));
        // The index differs from run to run, so it is cut out of each result by regex and then
        // checked in place. Both tokens in a.s2 carry the same number before ".tmp.skm", b.s2 gets
        // a different one, and a line with no such token is copied unchanged. Replacer itself
        // takes no arguments and turns each .s file of its working folder into a .s2 beside it.
        String ia = a.replaceAll("(?s).*ATWEG(\\d+)\\.tmp.*", "$1");
        String ib = b.replaceAll("(?s).*WBWEG(\\d+)\\.tmp.*", "$1");
        assertEquals("FILEI MATI=ATWEG" + ia + ".tmp.skm\nFILEO MATO=WTWEG" + ia + ".tmp.skm\n", a);
        assertEquals("MATI=WBWEG" + ib + ".tmp.skm\nno token here\n", b);
        assertFalse(ia.equals(ib));
    }

    @Test
    void lineCrackerWritesTheLinFile() throws Exception {
        File tpl = write(dir, "lines.tpl",
            ";; transit lines\n"
            + "LINE NAME=\"5FULTON\", MODE=11, ONEWAY=T, FREQ[1]=6, FREQ[2]=8,\n"
            + "     N=1001, 1002, -1003, 1004\n"
            + "LINE NAME=\"38GEARY\", MODE=12, FREQ[1]=4, RUNTIME=30, N=2001, 2002,\n"
            + "     2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011\n");

        // Its output goes beside the input, with .tpl swapped for .lin.
        new LineCracker(new String[] {tpl.getPath()});

        // NAME comes first, and MODE ends the first line after the other keys. FREQ[1] to FREQ[5]
        // are all written, with absent ones as 0. Nodes are joined by spaces, with signs kept;
        // here the list breaks after the ninth node with " ," and a tab. Lines end in CRLF, each
        // line gets an extra "\n", and the ";;" line is gone.
        assertEquals("LINE NAME=\"5FULTON\", ONEWAY=T, MODE=11,\r\n"
            + "\tFREQ[1]=6, FREQ[2]=8, FREQ[3]=0, FREQ[4]=0, FREQ[5]=0, \r\n"
            + "\tN=1001 1002 -1003 1004\r\n\n"
            + "LINE NAME=\"38GEARY\", RUNTIME=30, MODE=12,\r\n"
            + "\tFREQ[1]=4, FREQ[2]=0, FREQ[3]=0, FREQ[4]=0, FREQ[5]=0, \r\n"
            + "\tN=2001 2002 2003 2004 2005 2006 2007 2008 2009 ,\r\n\t2010 2011\r\n\n",
            read(new File(dir, "lines.lin")));

        // Another extension gets .lin added, and the input stays as it was.
        File txt = write(dir, "lines.txt", "LINE NAME=\"5FULTON\", N=1001, 1002\n");
        new LineCracker(new String[] {txt.getPath()});
        assertEquals("LINE NAME=\"5FULTON\", N=1001, 1002\n", read(txt));
        assertTrue(read(new File(dir, "lines.txt.lin")).contains("\tN=1001 1002\r\n"));
    }

    @Test
    void nodeCrackerWritesSortedNodeStreets() throws Exception {
        // All sixteen fields are 0 except four: F0 holds the A node, F1 the B node, F12 a value of
        // 1 or 6, and F15 the street. F0 to F14 therefore become numeric and F15 text.
        String[] names = new String[16];
        for (int i = 0; i < 16; i++) names[i] = "F" + i;
        Object[][] rows = new Object[3][];
        // The 30-40 link has 6 in F12. Node 40 never appears in the sheet, and node 30 gets no
        // FREEWAY, so this link adds nothing.
        int[][] links = {{20, 10, 1}, {10, 30, 1}, {30, 40, 6}};
        String[] streets = {"MARKET  ST", "MAIN ST", "FREEWAY"};
        for (int r = 0; r < 3; r++) {
            rows[r] = new Object[16];
            for (int i = 0; i < 16; i++) rows[r][i] = 0;
            rows[r][0] = links[r][0];
            rows[r][1] = links[r][1];
            rows[r][12] = links[r][2];
            rows[r][15] = streets[r];
        }
        File dbf = new File(dir, "links.dbf");
        writeDbf(dbf, names, rows);
        File xls = new File(dir, "equiv.xls");

        assertTrue(run(dir, "org.evvitro.cracker.NodeCracker", dbf.getPath())
            .contains("Usage:  NodeCracker infile outfile"));
        run(dir, "org.evvitro.cracker.NodeCracker", dbf.getPath(), xls.getPath());

        // Nodes are listed in ascending order with no header row. Node 10 joins both its streets
        // with "/" in either order. Names are title-cased, and the double space in "MARKET  ST"
        // becomes one.
        Sheet sheet = Workbook.getWorkbook(xls).getSheet("equiv");
        assertEquals(3, sheet.getRows());
        assertEquals("10", sheet.getCell(0, 0).getContents());
        String both = sheet.getCell(1, 0).getContents();
        assertTrue(both.equals("Market St/Main St") || both.equals("Main St/Market St"), both);
        assertEquals("20", sheet.getCell(0, 1).getContents());
        assertEquals("Market St", sheet.getCell(1, 1).getContents());
        assertEquals("30", sheet.getCell(0, 2).getContents());
        assertEquals("Main St", sheet.getCell(1, 2).getContents());
    }

    @Test
    void transitSummaryRollsCentroidVolumesUpByDistrict() throws Exception {
        // The data folder is reached through %DATADIR% as a relative path, which resolves against
        // the program's working folder, the test folder.
        File data = new File(dir, "data");
        data.mkdirs();
        // Text columns; the record with a decimal volume is skipped, and the records after it count.
        writeDbf(new File(data, "links.dbf"), new String[] {"A", "B", "AB_VOL", "BA_VOL"},
            new Object[][] {{"1", "100", "4", "1"}, {"100", "2", "2", "3"}, {"4", "101", "2.5", "1"},
                {"3", "101", "3", "0"}, {"4", "102", "5", "2"}, {"100", "101", "50", "50"}});
        write(data, "dist.eq", "dist 1=1-2 Downtown\ndist 2=4 Mission\n");
        // Each variable's value is shorter than its name, and the next one is still replaced.
        File ctl = write(dir, "run.ctl", "dbf %DATADIR%/%LINKS%.dbf\nequiv %DATADIR%/dist.eq\n");
        Map<String, String> env = new HashMap<String, String>();
        env.put("DATADIR", "data");
        env.put("LINKS", "links");

        assertTrue(run(dir, "org.evvitro.transitODsummary.TransitSummary").contains("Usage:"));
        String out = run(env, dir, "org.evvitro.transitODsummary.TransitSummary", ctl.getPath());

        // Origins: zone 1 4, zone 2 3, zone 3 3, zone 4 5. Destinations: zone 1 1, zone 2 2, zone 4 2.
        // Zone 3 is in no district, and counts once in the total.
        assertTrue(out.contains(" 1 Downtown            7          3\n"), out);
        assertTrue(out.contains(" 2 Mission             5          2\n"), out);
        // Origins 4+3+3+5 = 15, which include zone 3; destinations 1+2+2 = 5.
        assertTrue(out.contains("   Total              15          5\n"), out);
    }
}
