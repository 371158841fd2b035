package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root-element subtype of Auth declaring nothing beyond its constructor.
 */
@XmlRootElement 
public class Check extends Auth 
{
    public Check() 
    {
    }
}
