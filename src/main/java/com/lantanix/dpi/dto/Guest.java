/*
 * JAXB root-element Auth subtype that contributes only a public no-argument constructor.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Guest extends Auth 
{
    public Guest() 
    {
    }
}
