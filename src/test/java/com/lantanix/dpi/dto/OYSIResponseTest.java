/*
 * Checks that `OYSIResponse.responseHandler` fills the requested XPath values from a storage
 * server reply and returns false when the reply carries error elements, and that `OYSIException`
 * reads the error code and message from the same map.
 */
package com.lantanix.dpi.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantanix.dpi.exceptions.OYSIException;

import java.util.HashMap;

import org.junit.Test;

public class OYSIResponseTest
{
	@Test
	public void fillsRequestedXPaths() throws Exception
	{
		String xml = "<upload><file>a.txt</file><size>12</size></upload>";
		HashMap<String, OYSIResponse> map = new HashMap<String, OYSIResponse>();
		map.put("size", new OYSIResponse("/upload/size"));
		assertTrue(OYSIResponse.responseHandler(xml, map));
		assertEquals("12", map.get("size").getValue());
		// Besides the requested paths, the handler stores the whole reply text under the
		// `XMLResponse` key.
		assertEquals(xml, map.get(OYSIResponse.XMLResponse).getValue());
	}

	@Test
	public void reportsStorageErrors() throws Exception
	{
		HashMap<String, OYSIResponse> map = new HashMap<String, OYSIResponse>();
		map.put("size", new OYSIResponse("/upload/size"));
		assertFalse(OYSIResponse.responseHandler(
				"<upload><error-code>7</error-code><error-message>Unknown bid</error-message></upload>", map));
		// The exception is built from the map the handler filled, so the handler has to run first
		// for the code and message to be there.
		OYSIException e = new OYSIException(map);
		assertEquals(7, e.getCode());
		assertEquals("Unknown bid", e.getMessage());
	}
}
