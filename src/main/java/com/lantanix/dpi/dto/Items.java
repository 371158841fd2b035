/*
 * JAXB root-element StatusEntity holding an Item array, exposed as setItem and getItem and null
 * until set.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Items extends StatusEntity 
{
    private Item[] items;
    
    public Items() 
    {
    }

	public void setItem(Item[] items) 
	{
		this.items = items;
	}

	public Item[] getItem() 
	{
		return items;
	}
}
