/*
 * Tests client behaviour that needs no server: XML conversion of a DTO, the checks on credentials
 * and parameters that throw a 400 `DPIException` before any request, and the usage text that
 * `main` prints with no arguments.
 */
package com.lantanix.dpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lantanix.dpi.dto.Send;
import com.lantanix.dpi.exceptions.DPIException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class LantaNixDPITest
{
	/**
	 * A refusal made by the client itself is reported as HTTP 400 with the given message.
	 */
	private static void assertBadRequest(String message, DPIException e)
	{
		assertEquals(400, e.getHTTPStatusCode());
		assertEquals(message, e.getMessage());
	}

	@Test
	public void convertsToXml() throws Exception
	{
		Send send = new Send();
		send.setItemId("42");
		send.setUploadUrl(Arrays.asList("http://upload/1", "http://upload/2"));
		// Each element of the upload URL list becomes its own repeated `uploadUrl` element, in
		// list order.
		String xml = new LantaNixDPI().convertToXml(send, Send.class);
		assertTrue(xml, xml.contains("<send><itemId>42</itemId><uploadUrl>http://upload/1</uploadUrl>"
				+ "<uploadUrl>http://upload/2</uploadUrl></send>"));
		// Converting an object that is not of the given class fails, and the failure is reported
		// as a 400 `DPIException`.
		assertEquals(400, assertThrows(DPIException.class,
				() -> new LantaNixDPI().convertToXml(new Object(), Send.class)).getHTTPStatusCode());
	}

	@Test
	public void missingCredentialsAndParametersFailBeforeAnyRequest()
	{
		// dpi.invalid never resolves, so a request would fail with another message
		assertBadRequest("Missing X-Api-Key", assertThrows(DPIException.class,
				() -> new LantaNixDPI("http://dpi.invalid", null).login("a@example.com", "pw")));
		assertBadRequest("Missing authToken", assertThrows(DPIException.class,
				() -> new LantaNixDPI("http://dpi.invalid", "key").getUserInfo("a@example.com")));
		// An email of a single space is refused just like a missing one.
		assertBadRequest("Missing email", assertThrows(DPIException.class,
				() -> new LantaNixDPI("http://dpi.invalid", "key").login(" ", "pw")));
	}

	@Test
	public void commandLineWithoutArgumentsPrintsTheUsage() throws Exception
	{
		// `System.out` is swapped for a buffer and restored in `finally`, so a failing `main`
		// cannot leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			LantaNixDPI.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String usage = printed.toString("UTF-8");
		assertTrue(usage, usage.contains("upload itemID uploadURL fileToUpload"));
	}
}
