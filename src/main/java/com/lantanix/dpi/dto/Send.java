package com.lantanix.dpi.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Resource object that represents the response from the DPI
 * endpoint for starting up a send
 */
@XmlRootElement
public class Send extends StatusEntity {
    private String itemID = null;
    private List<String> upLoadURLs = null;

    /**
     * JAXB binds through these getter and setter pairs, so the XML names are itemId and uploadUrl,
     * not the field names.
     */
    public void setItemId(String itemID) {
        this.itemID = itemID;
    }

    public String getItemId() {
        return itemID;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<String> getUploadUrl() {
        return upLoadURLs;
    }

    public void setUploadUrl(List<String> upLoadURLs) {
        this.upLoadURLs = upLoadURLs;
    }
}
