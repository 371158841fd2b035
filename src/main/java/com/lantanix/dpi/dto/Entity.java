/*
 * Base for Commit, Count and License, holding one ErrorStatus that stays null until setErrorStatus
 * supplies it.
 */
package com.lantanix.dpi.dto;

public class Entity 
{
    private ErrorStatus errorStatus = null;

    public Entity() 
    {
    }

	public void setErrorStatus(ErrorStatus errorStatus) 
	{
		this.errorStatus = errorStatus;
	}

	public ErrorStatus getErrorStatus() 
	{
		return errorStatus;
	}
}
