/*
 * Holds one filter choice with the uid, id, name and description that Gson reads, plus two
 * selection flags that the screens set.
 */
package com.mivivan.smartbuild.model;

import java.io.Serializable;

/**
 * One selectable value of a filter list (status, discipline, purpose, WBS node ...), parsed with
 * Gson from meta options ({uid, id, name}) or reference data objects.
 */
public class CommonWpFilterData implements Serializable {
    private String uid;
    private String id;
    private String name;
    /**
     * Filled by Gson only; there is no setter, so entries built in code keep description null.
     */
    private String description;
    private String property_set;
    /**
     * Both flags are set by callers; Gson leaves them false unless the JSON has keys of those
     * names.
     */
    private boolean selected;
    private boolean pertiallySelected;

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

    public String getDescription() {
        return description;
    }

    public void setProperty_set(String property_set) {
        this.property_set = property_set;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPertiallySelected() {
        return pertiallySelected;
    }

    public void setPertiallySelected(boolean pertiallySelected) {
        this.pertiallySelected = pertiallySelected;
    }
}
