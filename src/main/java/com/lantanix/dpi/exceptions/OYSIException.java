package com.lantanix.dpi.exceptions;

import com.lantanix.dpi.dto.OYSIResponse;

import java.util.HashMap;

/**
 * Exception thrown when the DPI Java API cannot complete an operation
 * because of an error in the response object from the DPI endpoint
 */
public class OYSIException extends Exception {

    int code;
    public String message;

    private static final long serialVersionUID = 1L;

    /**
     * A null map, or a missing entry, leaves code at 0 and message null.
     */
    public OYSIException(HashMap<String, OYSIResponse> result) {
        if (result == null) return;
        OYSIResponse codeResponse = result.get(OYSIResponse.ErrorCode);
        // The ErrorCode value must be a String holding an integer, or the cast or parseInt throws
        // from this constructor.
        if (codeResponse != null) this.code = Integer.parseInt((String) codeResponse.value);
        OYSIResponse messageResponse = result.get(OYSIResponse.ErrorMessage);
        if (messageResponse != null) this.message = (String) messageResponse.value;
    }

    public String toString() {
        return "Error code [" + this.code + "], error message [" + this.message + "]";
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the ErrorMessage field, because no message is passed to the superclass.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
