package com.lantanix.dpi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and stream helpers
 */
public class FileUtils
{
	/**
	 * Read the whole text of a stream and close it
	 * @param inputStream The stream to read
	 * @return The stream's text, or null for a null stream
	 * @throws IOException Thrown when the stream can't be read
	 */
	public static String getTextFileContents(InputStream inputStream) throws IOException
	{
		if (inputStream == null)
		{
			return null;
		}
		try (InputStream in = inputStream)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString();
		}
	}
}
