/*
 * JAXB root-element Entity adding one download URL string, stored verbatim and null until
 * setDownloadUrl runs.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Commit extends Entity
{
    private String downloadUrl = null;
    
    public Commit() 
    {
    }

	public void setDownloadUrl(String downloadUrl) 
	{
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() 
	{
		return downloadUrl;
	}
}
