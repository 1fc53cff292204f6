package com.mivivan.smartbuild.model;


/**
 * Error body of a failed request, parsed with Gson. Written for the class missing from the first
 * commit; members as its callers use them.
 * The field names are the JSON keys.
 */
public class ErrorReq {
    private String description;
    private String errorDesc;

    public String getDescription() {
        return description;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
