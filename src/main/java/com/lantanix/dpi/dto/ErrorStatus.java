/*
 * Turns a throwable into an HTTP status code and a client message. The constructor stores the
 * result on the instance through writeError, while the static handleException returns it as a
 * small XML document built by sendError and escapeXml. Both walk ordered checks: an Error, then an
 * OYSIException mapped by its numeric code, then a null message, then known message prefixes, then
 * an AxisFault cause, and finally a 500 fallback. The no-argument constructor and the setters let
 * callers fill the two fields directly instead.
 */
package com.lantanix.dpi.dto;

import com.lantanix.dpi.exceptions.OYSIException;

import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.AxisFault;
import org.apache.log4j.Logger;

public class ErrorStatus 
{
    /**
     * Text shown to the client; it stays null when mapping fails or when the no-argument
     * constructor is used.
     */
    private String message = null;
    /**
     * Starts at 500, so an instance whose mapping fails, or one built empty, still reports a
     * server error.
     */
    private int code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
	/**
	 * Matched as a bare prefix, and unlike the other prefixes, the full message is kept with the
	 * prefix included.
	 */
	private static final String INVALID_INPUT = "Invalid input";
    
    /**
     * The constructor never throws from mapping. If mapping fails, the error is logged and code 500
     * with a null message remains.
     */
    public ErrorStatus(Throwable e, Logger logger) 
    {
    	// This runs outside the try, so e must be non-null; a null e would throw out of the
    	// constructor itself.
    	logger.error(e.getMessage());
    	
    	try
    	{
    		// Start of the debug log text; each branch appends the status it chose.
    		String stat = "Return HTTP status code ";
    		
	        // Checks run in order and the first match wins: Error, then OYSIException by code,
	        // then a null message, then message prefixes, then an AxisFault cause.
	        if (e instanceof Error)
	        {
	        	// An Error is logged with its stack trace and reported as 500 with its raw
	        	// message; a null message becomes the text "null".
	        	logger.error("Unexpected error:", e);
	            writeError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"" + e.getMessage());
	        } else if (e instanceof OYSIException)
	        {
				logger.debug("OYSIException:", e);
				// The status starts at 400, and only the codes listed in the switch change it.
				int ec = ((OYSIException)e).getCode();
				int status = HttpServletResponse.SC_BAD_REQUEST;
				// When true, the numeric code is appended: code 154 with message X gives status
				// 403 and the text "X (Error code 154)".
				boolean displayCodeToCustomer = true;

				switch (ec)
				{
				case 154:
				case 317:
					// Forbidden
					status = HttpServletResponse.SC_FORBIDDEN;
					break;

	            case 11:
	            case 100406:
	            	// Reported as invalid login, which also hides whether or not the supplied email is present in the account
	            	status = HttpServletResponse.SC_UNAUTHORIZED;
	            	((OYSIException)e).setMessage("Invalid login information");
	            	// The code is left off, so the client sees only 401 with "Invalid login
	            	// information".
	            	displayCodeToCustomer = false;
	            	break;

				// Only a message containing "token" yields 401; any other message falls through to
				// default and keeps 400.
				case 202:
					// We tell developers on an invalid auth token
					if (((OYSIException)e).getMessage().contains("token")) {
						status = HttpServletResponse.SC_UNAUTHORIZED;
						break;
					}
					// For all others treat as a bad request					
				default:
					// Every other exception is a bad request
					break;
				}
				
				if(displayCodeToCustomer)
					writeError(status,((OYSIException)e).getMessage() + " (Error code " + ((OYSIException)e).getCode() + ")");
				else
					writeError(status,((OYSIException)e).getMessage());
	        }
	        else if (e.getMessage() == null)
	        {
	            logger.error("Unexpected exception:", e);
	            // Concatenating e uses its toString, which for a throwable with no message is just
	            // its class name.
	            writeError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"" + e);
	        }
	        else if (e.getMessage().startsWith(INVALID_INPUT))
	        {
	            logger.debug(stat +  HttpServletResponse.SC_BAD_REQUEST , e);
	            // The whole message, including the "Invalid input" prefix, is sent with status
	            // 400.
	            writeError(HttpServletResponse.SC_BAD_REQUEST,e.getMessage());
	        }
	        else if (e.getMessage().startsWith("Exceeds Quota: "))
	        {
	            logger.debug(stat +  HttpServletResponse.SC_SERVICE_UNAVAILABLE , e);
	            // Each prefix branch strips its prefix: "Exceeds Quota: limit reached" becomes
	            // status 503 with the text "limit reached".
	            writeError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,e.getMessage().substring("Exceeds Quota: ".length()));
	        }
	        else if (e.getMessage().startsWith("Forbidden: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_FORBIDDEN, e);
	            writeError(HttpServletResponse.SC_FORBIDDEN,e.getMessage().substring("Forbidden: ".length()));
	        }
	        else if (e.getMessage().startsWith("Unauthorized: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_UNAUTHORIZED, e);
	            writeError(HttpServletResponse.SC_UNAUTHORIZED,e.getMessage().substring("Unauthorized: ".length()));
	        }
	        else if (e.getMessage().startsWith("Bad Request: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_BAD_REQUEST, e);
	            writeError(HttpServletResponse.SC_BAD_REQUEST,e.getMessage().substring("Bad Request: ".length()));
	        } 
	        else if (e.getMessage().startsWith("Internal Error: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);	            
	            writeError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage().substring("Internal Error: ".length()));
	        } 
	        else if (e.getCause() instanceof AxisFault)
	        {
	            logger.debug(stat + HttpServletResponse.SC_BAD_REQUEST, e);	            
	            writeError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
	        } 
	        else if (e.getMessage().startsWith("Email address does not exist"))
	        {
	            // The two branches below exist only in the constructor and keep the full message
	            // with status 400.
	            logger.debug(stat + HttpServletResponse.SC_BAD_REQUEST, e);	            
	            writeError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
	        } 
	        else if (e.getMessage().startsWith("license doesn't exist -"))
	        {
	            logger.debug(stat + HttpServletResponse.SC_BAD_REQUEST, e);	            
	            writeError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
	        } 
	        else
	        {
	            // Anything unmatched is logged with its stack trace and reported as 500 with its
	            // raw message.
	            logger.error("Unexpected exception:", e);
	            writeError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"" + e.getMessage());
	        }
    	} 
    	catch(Exception ex)
    	{
    		logger.error("Failed sending error response:", e);
    	}
    }
    
    /*
     * Maps the exception much like the constructor does,
     * only difference is it will return response as a XML
     */
    public static String handleException(Throwable e, Logger logger, String responseTagName)
    {	
    	// Each branch returns the XML from sendError, and any exception while mapping returns
    	// null, so callers must handle a null result.
    	try
    	{
    		String stat = "Return HTTP status code ";
    		
	        if (e instanceof Error)
	        {
	        	logger.error("Unexpected error:", e);
	        	// Unlike the constructor, the text for an Error here is its toString, so the class
	        	// name is included.
	        	return sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"" + e,responseTagName);
	        } else if (e instanceof OYSIException)
	        {
				logger.debug("OYSIException:", e);
				int ec = ((OYSIException)e).getCode();
				int status = HttpServletResponse.SC_BAD_REQUEST;
				boolean displayCodeToCustomer = true;

				// Same code-to-status table as the constructor, including the 202 fall-through to
				// 400.
				switch (ec)
				{
				case 154:
				case 317:
					// Forbidden
					status = HttpServletResponse.SC_FORBIDDEN;
					break;

	            case 11:
	            case 100406:
	            	// Reported as invalid login, which also hides whether or not the supplied email is present in the account
	            	status = HttpServletResponse.SC_UNAUTHORIZED;
	            	((OYSIException)e).setMessage("Invalid login information");
	            	displayCodeToCustomer = false;
	            	break;
	           
				case 202:
					// We tell developers on the invalid auth token
					if (((OYSIException)e).getMessage().contains("token")) {
						status = HttpServletResponse.SC_UNAUTHORIZED;
						break;
					}
					// For all others treat as a bad request					
				default:
					// Every other exception is a bad request
					break;
				}
				
				if(displayCodeToCustomer)	
					return sendError(status,((OYSIException)e).getMessage() + " (Error code " + ((OYSIException)e).getCode() + ")",responseTagName);
				else
					return sendError(status,((OYSIException)e).getMessage(),responseTagName);
	        }
	        else if (e.getMessage() == null)
	        {
	            logger.error("Unexpected exception:", e);
	            return sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"" + e,responseTagName);
	        }
	        else if (e.getMessage().startsWith(INVALID_INPUT))
	        {
	            logger.debug(stat +  HttpServletResponse.SC_BAD_REQUEST , e);
	            return sendError(HttpServletResponse.SC_BAD_REQUEST,e.getMessage(),responseTagName);
	        }
	        else if (e.getMessage().startsWith("Exceeds Quota: "))
	        {
	            logger.debug(stat +  HttpServletResponse.SC_SERVICE_UNAVAILABLE , e);
	            return sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,e.getMessage().substring("Exceeds Quota: ".length()),responseTagName);
	        }
	        else if (e.getMessage().startsWith("Forbidden: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_FORBIDDEN, e);
	            return sendError(HttpServletResponse.SC_FORBIDDEN,e.getMessage().substring("Forbidden: ".length()),responseTagName);
	        }
	        else if (e.getMessage().startsWith("Unauthorized: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_UNAUTHORIZED, e);
	            return sendError(HttpServletResponse.SC_UNAUTHORIZED,e.getMessage().substring("Unauthorized: ".length()),responseTagName);
	        }
	        else if (e.getMessage().startsWith("Bad Request: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_BAD_REQUEST, e);
	            return sendError(HttpServletResponse.SC_BAD_REQUEST,e.getMessage().substring("Bad Request: ".length()),responseTagName);
	        } 
	        else if (e.getMessage().startsWith("Internal Error: "))
	        {
	            logger.debug(stat + HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);	            
	            return sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage().substring("Internal Error: ".length()),responseTagName);
	        } 
	        else if (e.getCause() instanceof AxisFault)
	        {
	            logger.debug(stat + HttpServletResponse.SC_BAD_REQUEST, e);	        
	            return sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(),responseTagName);
	        } 
	        else
	        {
	            // Messages starting with "Email address does not exist" or "license doesn't exist
	            // -" end up here as 500, since this method has no branches for them.
	            logger.error("Unexpected exception:", e);
	            return sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"" + e.getMessage(),responseTagName);
	        }
	        
    	} 
    	catch(Exception ex)
    	{
    		logger.error("Failed sending error response:", e);
    		return null;
    	}
    }
    
    /**
     * Builds the error document inline; for example, code 403, message "a<b" and tag Check give
     * <Check><errorStatus><code>403</code><message>a&lt;b</message></errorStatus></Check>.
     */
    private static String sendError(int code, String errorMessage, String responseTagName)
    {
    	return "<" + responseTagName +"><errorStatus><code>" + code + "</code><message>" + escapeXml(errorMessage) +"</message></errorStatus></" + responseTagName +">";
    }
    
    // Keeps message text from breaking or injecting into the XML response
    private static String escapeXml(String text)
    {
    	// String.valueOf turns null into "null". The "&" replacement must come first, or the "&"
    	// inside "&lt;" and "&gt;" would be escaped again.
    	return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
        
    /**
     * Only stores the code and message on this object; callers read them back through the getters.
     */
    private void writeError(int code, String value)
    {
    	this.code = code;
    	this.message = value;
    }
    
    /**
     * Leaves code at 500 and message null until the setters run.
     */
    public ErrorStatus() 
    {
    }

	public int getCode() 
	{
		return code;
	}

	/**
	 * Replaces whatever code the mapping chose, with no range check.
	 */
	public void setCode(int code) 
	{
		this.code = code;
	}

	public String getMessage() 
	{
		return message;
	}

	public void setMessage(String message) 
	{
		this.message = message;
	}
}
