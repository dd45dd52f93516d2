package carsten.risingworld.abm.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

/**
 * Appends lines to a text file, each with a time stamp in front while that is on.
 */
public class FW
{
	public static String defFilepath = System.getProperty("java.io.tmpdir") + File.separator + "AnimalBreedMaster.log";

	private static boolean withTimestamp = true;

	public static void setWithTimestamp(boolean p_withTimestamp)
	{
		withTimestamp = p_withTimestamp;
	}

	public static void writeToFile(String line)
	{
		try (Writer out = new FileWriter(defFilepath, StandardCharsets.UTF_8, true))
		{
			out.write((withTimestamp ? LocalDateTime.now() + " " : "") + line + System.lineSeparator());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
