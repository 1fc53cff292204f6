package com.mivivan.smartbuild.model;


/**
 * One row of the resource hierarchy list. Written for the class missing from the first commit;
 * members as its callers use them.
 */
public class HierarchyData {
    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
