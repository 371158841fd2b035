/*
 * JAXB root-element StatusEntity subtype that defines no additional members.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Invalidate extends StatusEntity 
{
    public Invalidate() 
    {
    }
}
