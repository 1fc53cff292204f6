package com.mivivan.smartbuild.model;

import java.util.ArrayList;

/**
 * Reply of the markup list request: {"markUpDetails": [...]}.
 */
public class MarkupListResponse {
    private ArrayList<MarkupListData> markUpDetails;

    public ArrayList<MarkupListData> getMarkUpDetails() {
        return markUpDetails;
    }
}
