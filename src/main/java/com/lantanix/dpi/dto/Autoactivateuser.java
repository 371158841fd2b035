/*
 * JAXB root-element subtype of User that adds no fields or methods.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Autoactivateuser extends User 
{
    public Autoactivateuser() 
    {
    }
}
