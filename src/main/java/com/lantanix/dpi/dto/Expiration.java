/*
 * JAXB root-element StatusEntity subtype with no state or behavior added.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Expiration extends StatusEntity 
{
    public Expiration() 
    {
    }
}
