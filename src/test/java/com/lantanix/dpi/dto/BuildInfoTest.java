/*
 * Checks how `BuildInfo` reads a build-info resource into tag, revision, author and date fields,
 * and its fallback when the resource is missing.
 */
package com.lantanix.dpi.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BuildInfoTest
{
	@Test
	public void readsBuildInfoResource() throws Exception
	{
		BuildInfo info = BuildInfo.getInstance("/build-info.txt");
		// `getInstance` returns the first instance it built even when given another path, so the
		// resource named in the first call wins.
		assertSame(info, BuildInfo.getInstance("/missing-build-info.txt"));
		assertEquals("rel-1", info.getTag());
		assertEquals(Integer.valueOf(1234), info.getRevision());
		assertEquals("alice", info.getLastChangedAuthor());
		assertEquals(Integer.valueOf(1200), info.getLastChangedRev());
		assertEquals(BuildInfo.df.parse("2026-08-01 12:00:00 UTC"), info.getBuildDate());
		assertEquals("rel-1 / 1234 / " + info.getBuildDateShortString(), info.toString());
	}

	@Test
	public void missingResourceShowsQuestionMarks()
	{
		BuildInfo info = new BuildInfo("/missing-build-info.txt");
		assertNull(info.getTag());
		assertNull(info.getBuildDate());
		// Missing values print as ? in the tag / revision / date layout.
		assertEquals("? / ? / ?", info.toString());
	}
}
