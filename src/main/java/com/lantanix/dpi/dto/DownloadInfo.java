/*
 * Plain pair of email and when strings, both null until set; File holds an array of these as its
 * tracking list.
 */
package com.lantanix.dpi.dto;

public class DownloadInfo 
{
    private String email;
    private String when;

    public DownloadInfo() 
    {
    }

	public void setEmail(String email) 
	{
		this.email = email;
	}

	public String getEmail() 
	{
		return email;
	}

	public void setWhen(String when) 
	{
		this.when = when;
	}

	public String getWhen() 
	{
		return when;
	}
}
