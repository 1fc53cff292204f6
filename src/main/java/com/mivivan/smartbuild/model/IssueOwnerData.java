/*
 * Holds a user's uid, name and display name, plus a role name and a selected flag that callers set
 * on it while building the owner choice list.
 */
package com.mivivan.smartbuild.model;


/**
 * A project user offered as issue owner, parsed with Gson from a user "object".
 */
public class IssueOwnerData {
    private String uid;
    private String name;
    private String display_name;
    private String userRoleName;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getUserRoleName() {
        return userRoleName;
    }

    public void setUserRoleName(String userRoleName) {
        this.userRoleName = userRoleName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
