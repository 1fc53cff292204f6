package com.mivivan.smartbuild.model;

import java.util.ArrayList;

/**
 * One option of a meta option list ({uid, id, name}), a reference data set entry or a permission
 * command. toString is the display name, which the spinners show. OptionItemIssueType extends it
 * and keeps its own name in display_key_name, so no field here is serialised under that key.
 */
public class OptionItem {
    private String uid;
    private String id;
    private String name;
    private ArrayList<OptionItem> subItems;

    public OptionItem() {
    }

    public OptionItem(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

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

    public ArrayList<OptionItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<OptionItem> subItems) {
        this.subItems = subItems;
    }

    @Override
    public String toString() {
        return name;
    }
}
