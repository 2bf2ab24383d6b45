/*
 * Writes a rewritten copy of each entry in the working directory, named as the original path with
 * "2" appended. In each line, every listed code is replaced by itself followed by the entry's
 * position in the listing and ".tmp", so entry 3 turns "ATWEG" into "ATWEG3.tmp".
 */
package org.evvitro.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Replacer
{
	static final String suffix = ".tmp";
	static final String[] searchtext = new String[] {
		"ATWEG",
		"ABWEG",
		"APWEG",
		"WBAAC",
		"WBWAC",
		"WBWEG",
		"WLWAC",
		"WLWEG",
		"WMWAC",
		"WMWEG",
		"WPAAC",
		"WPWAC",
		"WPWEG",
		"WTAAC",
		"WTWAC",
		"WTWEG"
	};

	public static void main(String argv[]) 
	{
		new Replacer(argv);
	}
	
	public Replacer( String argv[] )
	{
		try 
		{
			File startdir = new File("."); 
			File[] files = startdir.listFiles();
			for( int i = 0; i < files.length; i++) 
			{
				// The position comes from listFiles, whose order is not guaranteed, so the numbers
				// can differ between runs.
				replace( files[i], i );	
			}
		} 
		catch (Exception e)
		{
			 e.printStackTrace();
		}
	}
		
	void replace( File infile, int i )
	{
		try 
		{
			int s;
			// Entries that cannot be read, such as directories, are skipped silently by the empty
			// catch.
			BufferedReader in = new BufferedReader(new FileReader(infile));
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(""+infile+"2") ));
			String line = in.readLine();
			while (line != null)
			{
				for( s=0; s < searchtext.length; s++) 
				{
					if (line.indexOf(searchtext[s]) > -1 )
					{
						line = line.replaceAll(searchtext[s], ""+searchtext[s]+i+suffix);
					}
				}
				pw.println(line);
				line = in.readLine();
			}
			pw.close();
			in.close();
		} 
		catch (Exception e)
		{
		}
	}
	
}
