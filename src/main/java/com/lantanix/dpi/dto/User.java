/*
 * Carries a user's email, first name and last name, each null until set; `@XmlRootElement` lets
 * JAXB map a `user` element onto it, which is how `getUserInfo` returns one in the service tests.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Resource object that represents a user of the DPI endpoint
 */
@XmlRootElement
public class User extends Entity
{
	private String email = null;
	private String firstName = null;
	private String lastName = null;

	public User()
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

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getLastName()
	{
		return lastName;
	}
}
