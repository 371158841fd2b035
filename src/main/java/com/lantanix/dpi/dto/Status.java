/*
 * Carries a status text and a received byte count, both held as strings, as a JAXB root element
 * extending Entity.
 */
package com.lantanix.dpi.dto;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Status extends Entity {
    /**
     * Stored as text, so no numeric parsing or range check happens here; callers convert it
     * themselves.
     */
    private String bytesReceived;
    private String status;

    public void setBytesReceived(String bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public String getBytesReceived() {
        return this.bytesReceived;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
