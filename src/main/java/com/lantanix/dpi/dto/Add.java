/*
 * JAXB root-element subtype of StatusEntity with no members of its own.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class Add extends StatusEntity 
{
    public Add() 
    {
    }
}
