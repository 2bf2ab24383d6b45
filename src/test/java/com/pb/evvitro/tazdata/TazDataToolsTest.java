/*
 * Writes a zone key, SF and MTC zone tables, lookups and a base year into a temp folder, runs each
 * processor there and checks its files against hand-worked values. The unit tests then set a
 * TazDataProcessor's fields directly to drive field formulas, share scaling and zone-id mapping.
 * The tazkey steers every output column, so its rows, TAZ_COLUMNS and the expected rows must
 * change together.
 */
package com.pb.evvitro.tazdata;

import static org.evvitro.ProgramRunner.read;
import static org.evvitro.ProgramRunner.run;
import static org.evvitro.ProgramRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.linuxense.javadbf.DBFReader;
import com.pb.common.datafile.CSVFileReader;
import com.pb.common.datafile.TableDataSet;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TazDataProcessor and TazDataProcessor9County with the shipped bundle "tazdata" on a zone set
 * made here: SF zones 1-3 (MTC zones 1, 1 and 2; districts 1, 1 and 2), MTC zones 3-5 kept as
 * 13-15, one external station. Then the rules they rest on.
 */
public class TazDataToolsTest {

    @TempDir
    File dir;

    void writeDataSet() throws Exception {
        // For each output field: the source table and column inside SF and outside it, the
        // factors, the decimals and an EmpScaling role. Specs join terms with ':', '-' negates a
        // term and 'xN>' scales the next one. constant reads as 1, so AUTOCOST is its factor, 5 in
        // SF and 3 outside, and VISITOR's 0 factor zeroes it outside SF.
        write(dir, "tazkey.csv",
            "OutputField,SFFactor,nonSFFactor,SFZoneTable,SFZoneField,nonSfZoneTable,nonSfZoneField,Decimals,EmpScaling\n"
            + "SFTAZ,1,1,sfzones,SFTAZ,zmast,ZONE,0,\n"
            + "DISTRICT,1,1,sfzones,DISTRICT,zmast,DISTRICT,0,\n"
            + "MTCTAZ,1,1,sfzones,MTCTAZ,zmast,ZONE,0,\n"
            + "HHLDS,1,1,sfzones,HHLDS,zmast,TOTHH,0,\n"
            + "RETAIL,1,1,sfzones,RETAIL,zmast,RETEMP,2,factor\n"
            + "CIE,1,1,sfzones,CIE,zmast,HEREMPN:-RETEMPN,2,factor\n"
            + "MED,1,1,sfzones,MED,zmast,x0.5>OTHEMPN,2,factor\n"
            + "MIPS,1,1,sfzones,MIPS,zmast,FPSEMPN,2,factor\n"
            + "PDR,1,1,sfzones,PDR,zmast,AGREMPN:MWTEMPN,2,factor\n"
            + "VISITOR,1,0,sfzones,VISITOR,constant,NA,2,factor\n"
            + "TOTALEMP,1,1,sfzones,TOTALEMP,zmast,TOTEMP,0,total\n"
            + "AREATYPE,1,1,azlos,AREATYPE,azlos,AREATYPE,0,\n"
            + "ENROLL,1,1,enroll,HSENROLL,enroll,HSENROLL,1,\n"
            + "AUTOCOST,5,3,constant,NA,constant,NA,2,\n"
            + "PRKCST,1,1,calculated,PRKCST,calculated,PRKCST,4,\n");
        write(dir, "sfzones.csv", "SFTAZ,MTCTAZ,DISTRICT,HHLDS,RETAIL,CIE,MED,MIPS,PDR,VISITOR,TOTALEMP\n"
            + "1,1,1,100,10,20,5,40,15,10,100\n2,1,1,300,5,5,5,5,0,0,40\n3,2,2,50,2,2,2,2,2,0,10\n");
        write(dir, "zmast.dat",
            "ZONE DISTRICT TOTHH RETEMP RETEMPN HEREMPN FPSEMPN OTHEMPN AGREMPN MWTEMPN TOTEMP\n"
            + "   1        1   500     10       2      30      20      10       5       5     80\n"
            + "   2        2   100      5       1      10       5       5       1       1     20\n"
            + "   3        5   200     20       5      25      15      20      10       5    100\n"
            + "   4        6   150      8       2      10       4       8       3       3     60\n"
            + "   5        6    80      0       3       0       0       0       0       0     10\n");
        // azlos and enroll are keyed by MTC zone, so SF zones 1 and 2 both take zone 1's AREATYPE
        // 1 and ENROLL 120.5.
        write(dir, "azlos.dat", "ZONE AREATYPE\n1 1\n2 2\n3 3\n4 4\n5 5\n");
        write(dir, "enroll.dat", "ZONE HSENROLL\n1 120.5\n2 40\n3 75.2\n4 0\n5 10\n");
        // Base year values for TazDataProcessor9County; zone 1's PRKCST 2.0 and zone 14's one acre
        // feed the parking checks.
        write(dir, "baseyear.csv", "SFTAZ,PDRTOMIPS,HEREMPN,MED,TOTACRE,TOTALEMP,PRKCST,OPRKCST\n"
            + "1,0,0,10,10,100,2.0,5.0\n2,0,0,5,20,40,0,0\n3,0,0,2,5,10,0,0\n"
            + "13,0,20,4,50,100,0,0\n14,1,0,1,1,40,0,0\n15,0,0,0,2,10,0,0\n");
    }

    /**
     * Same order as the tazkey rows.
     */
    static final String TAZ_COLUMNS =
        "SFTAZ,DISTRICT,MTCTAZ,HHLDS,RETAIL,CIE,MED,MIPS,PDR,VISITOR,TOTALEMP,AREATYPE,ENROLL,AUTOCOST,PRKCST\n";

    TableDataSet table(String name) throws Exception {
        return new CSVFileReader().readFile(new File(dir, name));
    }

    @Test
    void tazDataProcessorWritesTheTazTableAndDisaggregations() throws Exception {
        writeDataSet();
        // In the expected table, zone 14's RETEMP 8, CIE 10 - 2, MED 0.5 * 8, MIPS 4 and PDR 3 + 3
        // sum to 30 and are doubled to TOTEMP 60.
        run(dir, "com.pb.evvitro.tazdata.TazDataProcessor");

        // Zone 2's categories are doubled to its total of 40; zone 13 (MTC 3): CIE 25 - 5,
        // MED 0.5 * 20, PDR 10 + 5, then all times 100 / 80; zone 15: CIE 0 - 3 is 0, no factor.
        assertEquals(TAZ_COLUMNS
            + "1,1,1,100,10,20,5,40,15,10,100,1,120.5,5,0\n"
            + "2,1,1,300,10,10,10,10,0,0,40,1,120.5,5,0\n"
            + "3,2,2,50,2,2,2,2,2,0,10,2,40,5,0\n"
            + "13,5,3,200,25,25,12.5,18.75,18.75,0,100,3,75.2,3,0\n"
            + "14,6,4,150,16,16,8,8,12,0,60,4,0,3,0\n"
            + "15,6,5,80,0,0,0,0,0,0,10,5,10,3,0\n", read(new File(dir, "tazdata.csv")));
        String dat = read(new File(dir, "tazdata.dat"));
        // The .dat has no header and prints each field with its tazkey decimals: 0 for counts, 2
        // for jobs and AUTOCOST, 1 for ENROLL, 4 for PRKCST. Index 3 is the fourth zone, 13.
        assertEquals("13 5 3 200 25.00 25.00 12.50 18.75 18.75 0.00 100 3 75.2 3.00 0.0000", dat.split("\n")[3]);
        assertEquals(6, dat.split("\n").length);

        DBFReader dbf = new DBFReader(new FileInputStream(new File(dir, "tazdata.dbf")));
        assertEquals(15, dbf.getFieldCount());
        // DBF fields count from 0, so field 6 is the seventh column, MED.
        assertEquals("MED", dbf.getField(6).getName());
        assertEquals(6, dbf.getRecordCount());
        dbf.skipRecords(3);
        // After three skipped records, the next one is zone 13.
        assertEquals(12.5, ((Number) dbf.nextRecord()[6]).doubleValue());
        dbf.close();

        // District 1 holds 400 households and 140 jobs; zones outside SF and the external
        // station (16) take 100.
        assertEquals("1.0,1.0,25.0,71.42857\n1.0,2.0,75.0,28.57143\n2.0,3.0,100.0,100.0\n"
            + "5.0,13.0,100.0,100.0\n6.0,14.0,100.0,100.0\n6.0,15.0,100.0,100.0\n7.0,16.0,100.0,100.0\n",
            read(new File(dir, "disag.csv")));
        assertEquals("1.0,2.0,28.57143,28.57143", read(new File(dir, "nhbdisag.csv")).split("\n")[1]);
        assertEquals("3.0,13.0,100.0,100.0", read(new File(dir, "allocate.csv")).split("\n")[3]);
        // SF zones form city district 1; sizes 92.5, 50 and 11 of 153.5.
        assertEquals("1.0,1.0,22.222223,60.26059\n1.0,2.0,66.66667,32.573288\n1.0,3.0,11.111112,7.1661243\n"
            + "3.0,13.0,100.0,100.0\n4.0,14.0,100.0,100.0\n5.0,15.0,100.0,100.0\n6.0,16.0,100.0,100.0\n",
            read(new File(dir, "hbwdisag.csv")));
    }

    @Test
    void tazDataProcessor9CountyBuildsTheCalculatedTable() throws Exception {
        writeDataSet();
        run(dir, "com.pb.evvitro.tazdata.TazDataProcessor9County");

        // Rows 1-3 are SF zones and rows 4-6 are zones 13-15.
        TableDataSet calculated = table("calculated.csv");
        float sfTotal = 0, mtcTotal = 0;
        for (int row = 1; row <= 6; row++) {
            float totemp = calculated.getValueAt(row, "TOTEMP");
            if (row <= 3) sfTotal += totemp; else mtcTotal += totemp;
        }
        // Scaled back to the sfzones and zmast totals.
        assertEquals(150f, sfTotal, 1e-3);
        assertEquals(170f, mtcTotal, 1e-3);
        // Base year MED 4 times HEREMPN 25 / base 20; SF zones keep base year MED.
        assertEquals(5f, calculated.getValueAt(4, "MED"), 1e-5);
        assertEquals(10f, calculated.getValueAt(1, "MED"), 1e-5);
        // Households of SF zone 1 and MTC zone 13, and zone 13's eat-and-drink jobs 20 - 5.
        assertEquals(100f, calculated.getValueAt(1, "TOTHH"));
        assertEquals(200f, calculated.getValueAt(4, "TOTHH"));
        assertEquals(15f, calculated.getValueAt(4, "EATDRINK"));
        // Zone 14 counts its PDR jobs in MIPS: 4 + 0.583 * 8 plus PDR 3 + 3 + 0.417 * 8 is 18 of
        // categories summing to 30, so 36 at TOTEMP 60, then times the MTC non-MED factor
        // (170 - 6) / (101.7 + 58.888 - 6).
        assertEquals(0f, calculated.getValueAt(5, "PDR"));
        assertEquals(36f * 164f / 154.588f, calculated.getValueAt(5, "MIPS"), 1e-3);
        // Without a base cost it gains one as density rises from 40 jobs an acre by 10 or more.
        float rise = calculated.getValueAt(5, "TOTEMP") - 40;
        assertEquals(0.1905f + 0.001526f * rise, calculated.getValueAt(5, "PRKCST"), 1e-5);
        assertEquals(0.523f + 0.004565f * rise, calculated.getValueAt(5, "OPRKCST"), 1e-5);
        // Zone 1 keeps its base cost of 2.0 and adds per unit of density above its base of 100 /
        // 10 = 10 jobs an acre.
        assertEquals(2.0f + 0.001526f * (calculated.getValueAt(1, "TOTEMP") / 10 - 10),
            calculated.getValueAt(1, "PRKCST"), 1e-5);

        // The tazkey takes PRKCST from the calculated table.
        TableDataSet taz = table("tazdata.csv");
        // Row 5 is zone 14 in both tables.
        assertEquals(calculated.getValueAt(5, "PRKCST"), taz.getValueAt(5, "PRKCST"), 1e-5);
        for (String name : new String[] {"tazdata.dbf", "tazdata.dat", "disag.csv", "nhbdisag.csv",
                "allocate.csv", "hbwdisag.csv"}) {
            assertTrue(new File(dir, name).length() > 0, name);
        }
    }

    /** A processor over zones 1-3 in SF (MTC 1, 1, 2) and MTC zones kept as zone + 10. */
    TazDataProcessor processor() throws Exception {
        // Sets only the fields the unit tests need: three SF zones, the offset of 10, the
        // SF-to-MTC map and a zmast with zones 3 (A 20, B 5) and 4 (A 8, B 2).
        TazDataProcessor p = new TazDataProcessor();
        p.numZonesInsideSf = 3;
        p.zmastSfTazConversion = 10;
        p.sfMtcTazEquiv = new Hashtable<Integer, Integer>();
        p.sfMtcTazEquiv.put(1, 1);
        p.sfMtcTazEquiv.put(2, 1);
        p.sfMtcTazEquiv.put(3, 2);
        TableDataSet zmast = TableDataSet.create(new float[][] {{3, 20, 5}, {4, 8, 2}}, new String[] {"ZONE", "A", "B"});
        // Indexes column 1, ZONE, so getValue finds rows by zone number.
        zmast.buildIndex(1);
        p.inputData = new Hashtable<String, TableDataSet>();
        p.inputData.put("zmast", zmast);
        return p;
    }

    @Test
    void fieldFormulasAddScaleAndSubtractTermsAndNeverGoNegative() throws Exception {
        TazDataProcessor p = processor();
        // A:B adds, 20 + 5 = 25; x1.5> scales the next term, 30 + 5; -B subtracts, 20 - 5; x2>-B
        // subtracts twice B, 20 - 10.
        assertEquals(25f, p.getValue("zmast", "A:B", 3));
        assertEquals(35f, p.getValue("zmast", "x1.5>A:B", 3));
        assertEquals(15f, p.getValue("zmast", "A:-B", 3));
        assertEquals(10f, p.getValue("zmast", "A:x2>-B", 3));
        // Zone 4's 2 - 8 would be -6 and is floored at 0; constant reads as 1 and an unknown table
        // as 0.
        assertEquals(0f, p.getValue("zmast", "B:-A", 4));
        assertEquals(1f, p.getValue("constant", "anything", 4));
        assertEquals(0f, p.getValue("nosuchtable", "A", 3));
    }

    @Test
    void sharesScaleToTheTotalAndAZeroFactorTotalGivesZeros() throws Exception {
        TazDataProcessor p = processor();
        // TOTAL is the target, A and B are shares and C takes no part.
        write(dir, "key.csv", "OutputField,EmpScaling\nTOTAL,total\nA,factor\nB,factor\nC,\n");
        p.tazKey = new CSVFileReader().readFile(new File(dir, "key.csv"));
        TableDataSet t = TableDataSet.create(new float[][] {{100, 30, 20, 7}, {50, 0, 0, 7}},
            new String[] {"TOTAL", "A", "B", "C"});

        // In row 1, A and B sum to 50 and are scaled by 100 / 50 to 60 and 40, with C unchanged;
        // row 2's shares sum to 0 and stay 0.
        p.applySharesToTotal(t, "EmpScaling");

        assertEquals(60f, t.getValueAt(1, "A"));
        assertEquals(40f, t.getValueAt(1, "B"));
        assertEquals(7f, t.getValueAt(1, "C"));
        assertEquals(100f, t.getValueAt(1, "TOTAL"));
        assertEquals(0f, t.getValueAt(2, "A"));
        assertEquals(0f, t.getValueAt(2, "B"));
    }

    @Test
    void zoneIdsConvertBetweenCombinedAndMtcNumbering() throws Exception {
        TazDataProcessor p = processor();
        // Zones past the three SF zones add or drop the offset of 10; SF zones 2 and 3 map through
        // sfMtcTazEquiv to 1 and 2.
        assertEquals(13, p.getCombinedTazId(3));
        assertEquals(3, p.getMtcTazId(13));
        assertEquals(1, p.getMtcTazId(2));
        assertEquals(2, p.getMtcTazId(3));
    }
}
