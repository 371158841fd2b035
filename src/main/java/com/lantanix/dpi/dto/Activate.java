/*
 * JAXB root-element type adding no members to its StatusEntity base.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Activate extends StatusEntity 
{
    public Activate() 
    {
    }
}
