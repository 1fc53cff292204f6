package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A node of the document classification tree (meta of project documents), parsed with Gson. level,
 * parentId and hasChildren are set by the callers while they flatten the tree.
 */
public class Child implements Serializable {
    private String uid;
    @Expose
    @SerializedName("display_key_name")
    private String displayKeyName;
    private boolean selected;
    private int level;
    private String parentId;
    private boolean hasChildren;

    public String getUid() {
        return uid;
    }

    public String getDisplayKeyName() {
        return displayKeyName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }
}
