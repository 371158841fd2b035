/*
 * JAXB root-element StatusEntity subtype; it declares only a no-argument constructor.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Delete extends StatusEntity 
{
    public Delete() 
    {
    }
}
