package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class License extends Entity
{
	/**
	 * The accessors expose this field under the property name applicationName.
	 */
	private String applicatioName = null;
	private String organizationName = null;
	private String contactEmail = null;
    
    public License() 
    {
    }

	public void setApplicationName(String applicationName) 
	{
		this.applicatioName = applicationName;
	}

	public String getApplicationName() 
	{
		return applicatioName;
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
