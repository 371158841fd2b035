/*
 * JAXB root-element Entity carrying an int item count that reads 0 until setItemCount stores one.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Count extends Entity
{
    private int itemCount = 0;
    
    public Count() 
    {
    }

	public void setItemCount(int items) 
	{
		this.itemCount = items;
	}

	public int getItemCount() 
	{
		return itemCount;
	}
}
