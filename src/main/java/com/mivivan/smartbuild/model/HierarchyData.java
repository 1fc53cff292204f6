/*
 * Holds a uid and a display name for one hierarchy row, both set and read through plain accessors
 * with no parsing annotations.
 */
package com.mivivan.smartbuild.model;


/**
 * One row of the resource hierarchy list.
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
