/*
 * JAXB root-element Entity carrying application name, organization name and contact email strings.
 * Each starts null, and its getter returns exactly what its setter last stored, with no validation
 * or trimming.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class License extends Entity
{
	private String applicationName = null;
	private String organizationName = null;
	private String contactEmail = null;
    
    public License() 
    {
    }

	public void setApplicationName(String applicationName) 
	{
		this.applicationName = applicationName;
	}

	public String getApplicationName() 
	{
		return applicationName;
	}

	public void setOrganizationName(String organizationName) 
	{
		this.organizationName = organizationName;
	}

	public String getOrganizationName() 
	{
		return organizationName;
	}

	public void setContactEmail(String contactEmail) 
	{
		this.contactEmail = contactEmail;
	}

	public String getContactEmail() 
	{
		return contactEmail;
	}
}
