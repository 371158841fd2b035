package com.lantanix.dpi.util;

/**
 * String helpers
 */
public class StringUtils
{
	/**
	 * Check whether a string holds no text
	 * @param text The string to check
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}
}
