package com.lantanix.dpi.exceptions;

/**
 * Exception thrown when the DPI Java API cannot complete an operation because
 * of a status code error in the HTTP response
 */
public class DPIException extends Exception {

	private int httpStatusCode;
	private String httpStatusMessage;

	private static final long serialVersionUID = 1L;

	/**
	 * The message goes to Exception, so getMessage returns it, while the HTTP code and status text
	 * are kept in separate fields.
	 */
	public DPIException(int httpStatusCode, String httpStatusMessage, String message){
		super(message);
		this.httpStatusCode = httpStatusCode;
		this.httpStatusMessage = httpStatusMessage;
	}

	public int getHTTPStatusCode(){
		return this.httpStatusCode;
	}

	public String getHTTPStatusMessage(){
		return this.httpStatusMessage;
	}

	/**
	 * Output looks like "HTTP status code [404], HTTP status message [Not Found], " followed by
	 * the message.
	 */
	public String toString(){
		return "HTTP status code [" + this.httpStatusCode + "], HTTP status message [" + this.httpStatusMessage + "], " + getMessage();
	}
}
