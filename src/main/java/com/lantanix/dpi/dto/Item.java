/*
 * JAXB root-element GuestItemInfo subtype; Items holds arrays of it.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Item extends GuestItemInfo 
{
    public Item() 
    {
    }
}
