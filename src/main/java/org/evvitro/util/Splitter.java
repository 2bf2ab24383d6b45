/*
 * Copies an input file into numbered output files prefix1.job, prefix2.job and so on, starting a
 * new file at each line that is exactly "@@@"; the marker lines themselves are not copied.
 */
package org.evvitro.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/** 
 * Splits up a job file into multiple job files, using @@@ characters as breakpoints  
 */
public class Splitter 
{
    public static void main(String argv[]) 
    {
		if( argv.length != 2 )
		{
			System.out.println("\nUsage:  Splitter infile outfile\n        where infile is job file with @@@ breakpoints\n              outfile is prefix for split files.");
			// Exits with status 2 unless exactly two arguments are given.
			System.exit(2);
		}
		new Splitter(argv);
	}
	
    public Splitter(String argv[])
    {
		try 
		{
			String outfile = argv[1];
			BufferedReader in = new BufferedReader(new FileReader(argv[0]));
			int f = 1;
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(""+outfile+f+".job")));
			String line = in.readLine();
			while (line != null)
			{
				if (line.equals("@@@"))
				{
					pw.close();
					f++;
					// With two markers the input goes into three files, and a marker on the last
					// line leaves an empty final file.
					pw = new PrintWriter(new BufferedWriter(new FileWriter(""+outfile+f+".job") ));
					line = in.readLine();			
				} else 
				{
					pw.println(line);
					line = in.readLine();
				}
			}
			pw.close();		
			in.close();
		} 
		catch (Exception e)
		{
			 e.printStackTrace();
		}
	}
}
