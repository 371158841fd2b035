package com.lantanix.dpi.dto;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An XPath expression paired with the value it extracted from a response.
 */
public class OYSIResponse
{
	public static final String ErrorCode = "ErrorCode";
	static  final String XMLResponse = "XMLResponse";
	public static final String ErrorMessage = "ErrorMessage";
	static Logger logger = Logger.getLogger(OYSIResponse.class.getSimpleName());
	
	String xpath;
	/**
	 * Null until filled. It then holds either a String or a NodeList.
	 */
	public Object value;

	public OYSIResponse(String expath)
	{
		this.xpath = expath;
	}
	
	public OYSIResponse(String expath, String avalue)
	{
		this.value = avalue;
		this.xpath = expath;
	}
	
	/**
	 * Called when you expect to get (and use) some part of the response xml
	 * Sets value to some xml extracted via xpath, or errorcode, errormessage
	 * @param response the response xml
	 * @param what the entries to fill, keyed by name, each with its xpath expression
	 * @return false if the response carried an error-code, otherwise true
	 * @throws Exception 
	 */
	public static boolean responseHandler (String response, HashMap<String, OYSIResponse> what) throws Exception {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved from the response
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(response)));
		
		XPath xpath = XPathFactory.newInstance().newXPath();

		// we might find an OYSI error-code
		Node e = (Node) xpath.evaluate("//error-code",doc, XPathConstants.NODE);
		// On an error-code, requested XPaths are not evaluated and XMLResponse is not added. Only
		// ErrorCode, and ErrorMessage if present, are put.
		if (e != null){
			String ec = e.getTextContent();
			what.put(ErrorCode, new OYSIResponse(null, ec));
			// we might find an OYSI error-message
			e = (Node) xpath.evaluate("//error-message",doc, XPathConstants.NODE);
			if (e != null){
				ec = e.getTextContent();
				what.put(ErrorMessage, new OYSIResponse(null, ec));
			}
			return false;
		}
		// Entries are only updated inside this loop. XMLResponse is added after it, because
		// putting a new key during keySet iteration would throw.
		for (String k : what.keySet()){
			OYSIResponse sv = what.get(k);
			if (sv.xpath == null) {
				logger.debug("Null XPath expression for [" + k + "]");
			} else {
				NodeList v = (NodeList) xpath.evaluate (sv.xpath , doc, XPathConstants.NODESET);
				if (v == null) {
					logger.debug("No value for [" + k + "] was found");
				} else {
					// A single node with one child gives its text. Any other result, including no
					// match, stays a NodeList.
					if ((v.getLength()==1) && (v.item(0).getChildNodes().getLength()==1)) {
						sv.value = v.item(0).getTextContent();
					} else {
						sv.value = v;
					}
					logger.debug("Value for [" + k +"] is [" + sv.value +"]");
				}
			}
			
		}
		// lastly add the response  itself
		what.put(XMLResponse, new OYSIResponse(null, response));
		
		// because there is no error-code, success
		return true;
	}
	
	public Object getValue(){
		return this.value;
	}
	
}
