package com.lantanix.dpi.dto;

/**
 * Base of the responses that carry the status text of an operation
 */
public class StatusEntity extends Entity
{
	private String status = null;

	public StatusEntity()
	{
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getStatus()
	{
		return status;
	}
}
