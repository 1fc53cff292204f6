/*
 * An OptionItem whose display name lives in its own display_key_name field, which toString
 * returns.
 */
package com.mivivan.smartbuild.model;

import java.io.Serializable;

public class OptionItemIssueType extends OptionItem implements Serializable {
    private String display_key_name;

    public OptionItemIssueType(String uid, String name) {
        super(uid, name);
    }

    @Override
    public String getUid() {
        return super.getUid();
    }

    @Override
    public void setUid(String uid) {
        super.setUid(uid);
    }

    /**
     * Reads display_key_name, which only setName below writes, instead of calling super.getName().
     */
    @Override
    public String getName() {
        return display_key_name;
    }

    @Override
    public void setName(String name) {
        this.display_key_name = name;
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
