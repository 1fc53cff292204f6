package com.mivivan.smartbuild.model;

import java.util.ArrayList;

/**
 * Reply of the markup list request: {"markUpDetails": [...]}. Written for the class missing from
 * the first commit; members as its callers use them.
 */
public class MarkupListResponse {
    private ArrayList<MarkupListData> markUpDetails;

    public ArrayList<MarkupListData> getMarkUpDetails() {
        return markUpDetails;
    }
}
