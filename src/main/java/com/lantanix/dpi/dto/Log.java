/*
 * StatusEntity subtype with no members and no root-element annotation.
 */
package com.lantanix.dpi.dto;

public class Log extends StatusEntity 
{
    public Log() 
    {
    }
}
