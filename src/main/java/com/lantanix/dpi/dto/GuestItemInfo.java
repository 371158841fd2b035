/*
 * Holds an item's id, subject, message and array of `File` DTOs as bean properties; the array is
 * stored and returned as given, and its accessors are named `setFile` and `getFile`, so a mapper
 * that works by accessor names sees a property called `file`.
 */
package com.lantanix.dpi.dto;

/**
 * Information about an item and its files, as a guest may see it
 */
public class GuestItemInfo extends Entity
{
	private String itemId = null;
	private String subject = null;
	private String message = null;
	private File[] files = null;

	public GuestItemInfo()
	{
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	public void setFile(File[] files)
	{
		this.files = files;
	}

	public File[] getFile()
	{
		return files;
	}
}
