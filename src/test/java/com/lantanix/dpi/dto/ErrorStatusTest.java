/*
 * Checks how `ErrorStatus` turns an exception into an HTTP code and a message, and how
 * `handleException` wraps that pair as escaped XML under the root tag it is given.
 */
package com.lantanix.dpi.dto;

import static org.junit.Assert.assertEquals;

import com.lantanix.dpi.exceptions.OYSIException;

import org.apache.axis2.AxisFault;
import org.apache.log4j.Logger;
import org.junit.Test;

public class ErrorStatusTest
{
	private static final Logger LOGGER = Logger.getLogger(ErrorStatusTest.class.getSimpleName());

	/**
	 * Builds an `OYSIException` with no response map, then sets the code and message directly.
	 */
	private static OYSIException oysi(int code, String message)
	{
		OYSIException e = new OYSIException(null);
		e.setCode(code);
		e.setMessage(message);
		return e;
	}

	private static void assertStatus(int code, String message, Throwable e)
	{
		ErrorStatus status = new ErrorStatus(e, LOGGER);
		assertEquals(code, status.getCode());
		assertEquals(message, status.getMessage());
	}

	@Test
	public void mapsOysiCodes()
	{
		// Code 154 gives 403 and code 11 gives 401 with a fixed login message; code 202 gives 401
		// for "bad token" but 400 for "bad item", other codes give 400, and every case but 11
		// appends the code to the message.
		assertStatus(403, "no access (Error code 154)", oysi(154, "no access"));
		assertStatus(401, "Invalid login information", oysi(11, "no such email"));
		assertStatus(401, "bad token (Error code 202)", oysi(202, "bad token"));
		assertStatus(400, "bad item (Error code 202)", oysi(202, "bad item"));
		assertStatus(400, "bad file (Error code 42)", oysi(42, "bad file"));
	}

	@Test
	public void mapsMessagePrefixesAndCauses()
	{
		// A known prefix before the colon picks the status and is stripped from the message;
		// "Invalid input" and an `AxisFault` cause both give 400, and a plain
		// `IllegalStateException` gives 500.
		assertStatus(403, "no access", new Exception("Forbidden: no access"));
		assertStatus(401, "who", new Exception("Unauthorized: who"));
		assertStatus(400, "what", new Exception("Bad Request: what"));
		assertStatus(500, "oops", new Exception("Internal Error: oops"));
		assertStatus(503, "full", new Exception("Exceeds Quota: full"));
		assertStatus(400, "Invalid input", new Exception("Invalid input"));
		assertStatus(400, "soap", new Exception("soap", new AxisFault("fault")));
		assertStatus(500, "other", new IllegalStateException("other"));
	}

	@Test
	public void handleExceptionWritesEscapedXml()
	{
		// The & and < in the message are escaped, and the error sits in an `errorStatus` element
		// inside the given root tag.
		assertEquals("<send><errorStatus><code>403</code><message>a&lt;b &amp; c (Error code 154)</message>"
				+ "</errorStatus></send>", ErrorStatus.handleException(oysi(154, "a<b & c"), LOGGER, "send"));
		assertEquals("<auth><errorStatus><code>400</code><message>Invalid input: email</message></errorStatus></auth>",
				ErrorStatus.handleException(new Exception("Invalid input: email"), LOGGER, "auth"));
	}
}
