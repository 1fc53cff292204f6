package com.mivivan.smartbuild.model;


/**
 * One status option on the change-status screen. Written for the class missing from the first
 * commit; members as its callers use them.
 */
public class IssueStatusChange {
    private String uid;
    private String id;
    private String name;
    private boolean selected;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
