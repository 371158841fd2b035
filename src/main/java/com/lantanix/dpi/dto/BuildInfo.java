package com.lantanix.dpi.dto;

import com.lantanix.dpi.util.FileUtils;
import com.lantanix.dpi.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Build details read from a text resource. Any value that is missing or does not parse stays null
 * and is shown as "?".
 */
public class BuildInfo 
{
	public final static String BUILD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
	public final static String BUILD_DATE_FORMAT_SHORT = "yyyyMMdd-HHmmssz";
	private final static Logger LOGGER = Logger.getLogger(BuildInfo.class.getSimpleName());
	/**
	 * Shared formatter, used both to parse the "Build Date:" line and to format
	 * getBuildDateString. SimpleDateFormat is not thread-safe, so each use locks it.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat(BUILD_DATE_FORMAT);
	
	public static final String REGEX_APPLICATION = "Application:\\s(.*)";
	public static final String REGEX_REVISION = "Revision:\\s(\\d+)";
	public static final String REGEX_LAST_CHANGED_AUTHOR = "Last Changed Author:\\s(.*)";
	public static final String REGEX_LAST_CHANGED_REV = "Last Changed Rev:\\s(\\d+)";
	public static final String REGEX_BUILD_DATE = "Build Date:\\s(.*)";
	
	private static Pattern applicationPattern = Pattern.compile(REGEX_APPLICATION);
	private static Pattern revisionPattern = Pattern.compile(REGEX_REVISION);
	private static Pattern lastChangedAuthorPattern = Pattern.compile(REGEX_LAST_CHANGED_AUTHOR);
	private static Pattern lastChangedRevPattern = Pattern.compile(REGEX_LAST_CHANGED_REV);
	private static Pattern buildDatePattern = Pattern.compile(REGEX_BUILD_DATE);
	
	private String buildInfoFilePath;
	
	private String applicationName;	
	private String tag;
	private Integer revision;
	private String lastChangedAuthor;
	private Integer lastChangedRev;
	private Date buildDate;
	
	/**
	 * Set by the first getInstance call and never replaced.
	 */
	private static BuildInfo instance = null;
			
	public BuildInfo(String filePath)
	{
		this.buildInfoFilePath = filePath;
		// Parsing runs in the constructor. A missing or unreadable file gives an object with null
		// fields instead of an exception.
		init();
	}
	
	/**
	 * Returns the singleton instance for the JVM, creating it from the given
	 * build info file on the first call.
	 * @return singleton instance for JVM
	 */
	public static BuildInfo getInstance(String filePath)
	{
		// Only the first caller's filePath is read. Later calls get that same instance whatever
		// path they pass.
		if (instance == null)
		{
			instance = new BuildInfo(filePath);
		}
		
		return instance;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the revision
	 */
	public Integer getRevision() {
		return revision;
	}

	/**
	 * @param revision the revision to set
	 */
	public void setRevision(Integer revision) {
		this.revision = revision;
	}

	/**
	 * @return the lastChangedAuthor
	 */
	public String getLastChangedAuthor() {
		return lastChangedAuthor;
	}

	/**
	 * @param lastChangedAuthor the lastChangedAuthor to set
	 */
	public void setLastChangedAuthor(String lastChangedAuthor) {
		this.lastChangedAuthor = lastChangedAuthor;
	}

	/**
	 * @return the lastChangedRev
	 */
	public Integer getLastChangedRev() {
		return lastChangedRev;
	}

	/**
	 * @param lastChangedRev the lastChangedRev to set
	 */
	public void setLastChangedRev(Integer lastChangedRev) {
		this.lastChangedRev = lastChangedRev;
	}
	
	public Date getBuildDate()
	{
		return buildDate;
	}
	
	public String getBuildDateString()
	{
		synchronized (df)
		{
			return buildDate != null ? df.format(buildDate) : "?";
		}
	}
	
	public String getBuildDateShortString()
	{
		// This local formatter shadows the static df, so the short form never affects parsing.
		SimpleDateFormat df = new SimpleDateFormat(BUILD_DATE_FORMAT_SHORT);
		return buildDate != null ? df.format(buildDate) : "?";
	}
	
	public void setBuildDate(Date date)
	{
		this.buildDate = date;
	}
	
	public String toString()
	{
		// Each missing part prints as "?", for example "trunk / 1234 / ?" when no build date was
		// parsed.
		StringBuilder sb = new StringBuilder(tag != null ? tag : "?");
		sb.append(" / ");
		sb.append(revision != null ? revision.toString() : "?");
		sb.append(" / ");
		sb.append(getBuildDateShortString());
		return sb.toString();
	}
	
	public void init()
	{
		LOGGER.info("Reading build info values from" + buildInfoFilePath);
		
		String content = null;
		
		try
		{
			// getResourceAsStream resolves a path without a leading "/" relative to this class's
			// package.
			content = FileUtils.getTextFileContents(this.getClass().getResourceAsStream(buildInfoFilePath));
		}
		catch (Exception ex)
		{
			LOGGER.error("Problem trying to load build info file: " + buildInfoFilePath, ex);
			// Just return if there was a problem trying to read the file, we don't want to
			// hose the process just because there is no build info file.
			return;	
		}

		if (StringUtils.isEmpty(content))
		{
			// This isn't a fatal error, it just means this object won't provide build info
			// for the app/API.
			LOGGER.info("Build info file " + buildInfoFilePath + " was not found.  No build info available.");
			return;
		}
		
		Matcher m = null;
		
		//
		// Application name
		//
		
		m = applicationPattern.matcher(content);
		
		if (m.find())
		{
			this.applicationName = m.group(1);
		}
		else
		{
			LOGGER.warn("No application name found in  " + buildInfoFilePath);
		}

		//
		// Tag
		//
		
		Pattern p = Pattern.compile("URL:.*/" + applicationName + "/(.*)");
		// This step needs applicationName from the step above. If no name was found, the pattern
		// looks for the literal text "null".
		m = p.matcher(content);

		if (m.find())
		{
			String secondHalf = m.group(1);
			
			if (secondHalf.startsWith("trunk"))
			{
				this.tag = "trunk";
			}
			else
			{
				// For example "tags/rel-1" splits into two parts and gives the tag "rel-1". Three
				// or more parts leave the tag null.
				String[] bits = secondHalf.split("/");
				
				if (bits.length == 2)
				{
					this.tag = bits[1];
				}
				else
				{
					LOGGER.warn("SVN tag in " + buildInfoFilePath + " doesn't appear to be proper format: " + secondHalf);
				}
			}
		}
		
		//
		// Revision
		//
		
		m = revisionPattern.matcher(content);
		
		if (m.find())
		{
			String rev = m.group(1);
			
			try
			{
				// \d+ can still exceed the int range. valueOf then throws and revision stays null.
				this.revision = Integer.valueOf(rev);
			}
			catch(Exception ex)
			{
				LOGGER.warn("SVN tag in " + buildInfoFilePath + " doesn't appear to be proper format: " + rev);
			}
		}
		
		//
		// Last changed author
		//
		
		m = lastChangedAuthorPattern.matcher(content);
		
		if (m.find())
		{
			this.lastChangedAuthor = m.group(1);
		}

		//
		// Last changed rev
		//
		
		m = lastChangedRevPattern.matcher(content);
		
		if (m.find())
		{
			String rev = m.group(1);

			try
			{
				this.lastChangedRev = Integer.valueOf(rev);
			}
			catch(Exception ex)
			{
				LOGGER.warn("SVN tag in " + buildInfoFilePath + " doesn't appear to be proper format: " + rev);
			}
		}
		
		//
		// Build date
		//
		
		m = buildDatePattern.matcher(content);
		
		if (m.find())
		{
			String date = m.group(1);
			
			try
			{
				// The text must match BUILD_DATE_FORMAT, including the zone, or buildDate stays
				// null.
				synchronized (df)
				{
					this.buildDate = df.parse(date);
				}
			}
			catch(ParseException ex)
			{
				LOGGER.warn("SVN tag in " + buildInfoFilePath + " doesn't appear to be proper format: " + date);
			}
		}
	}
}
