package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Resource object that represents the response from the DPI
 * endpoint for updating a send
 */
@XmlRootElement
public class Update extends StatusEntity {

}
