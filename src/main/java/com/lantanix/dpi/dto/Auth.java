package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Resource object that represents the response from the DPI
 * endpoint for a login: the auth token issued by the server
 */
@XmlRootElement
public class Auth extends Entity
{
	private String authToken = null;

	public Auth()
	{
	}

	public void setAuthToken(String authToken)
	{
		this.authToken = authToken;
	}

	public String getAuthToken()
	{
		return authToken;
	}
}
