package com.mivivan.smartbuild.model;


/**
 * A child of the issue classification tree ({id, uid, property_set}), parsed with Gson.
 */
public class IssueTypeItem {
    private String uid;
    private String id;
    private String property_set;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public String getProperty_set() {
        return property_set;
    }

    public void setProperty_set(String property_set) {
        this.property_set = property_set;
    }
}
