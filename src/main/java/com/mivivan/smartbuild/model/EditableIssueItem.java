/*
 * Records one item linked to an issue, with its pending edit state: added, deleted, or present
 * before. isUpdated and getHttpMethodType turn those flags into whether a change exists and which
 * HTTP verb sends it. The class is Parcelable, so the items can pass between Android components.
 */
package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EditableIssueItem implements Serializable,Parcelable {
    /**
     * Parameters arrive as traversed then self, the reverse of the parcel's storage order; callers
     * must pass them in this order.
     */
    public EditableIssueItem(String traversed, String self, String uid, boolean isAdded, boolean isDeleted, String typeOfItem, boolean previouslyAdded) {
        this.self = self;
        this.traversed = traversed;
        this.uid=uid;
        this.isAdded=isAdded;
        this.isDeleted = isDeleted;
        this.typeOfItem = typeOfItem;
        this.previouslyAdded=previouslyAdded;
    }

    private String self;
    private String traversed,typeOfItem;

    public boolean isPreviouslyAdded() {
        return previouslyAdded;
    }

    public void setPreviouslyAdded(boolean previouslyAdded) {
        this.previouslyAdded = previouslyAdded;
    }

    private boolean isAdded,previouslyAdded;

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    private boolean isDeleted;
    private String uid;

    public String getTraversed() {
        return traversed;
    }

    public void setTraversed(String traversed) {
        this.traversed = traversed;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * True when the item was added or deleted; previouslyAdded does not count.
     */
    public boolean isUpdated(){
        return (isAdded ||isDeleted);

    }
    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }
    /**
     * Returns the same field as isPreviouslyAdded.
     */
    public boolean getPreviouslyAdded(){
        return previouslyAdded;
    }

    /**
     * Maps the flags to a verb: added gives PUT, otherwise deleted gives DELETE, otherwise null.
     * Added is checked first, so an item flagged both added and deleted yields PUT.
     */
    public String getHttpMethodType(){
        String type=null;
        if (isAdded)type="PUT";
        else if (isDeleted) type="DELETE";

        return type;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.self);
        dest.writeString(this.traversed);
        dest.writeString(this.uid);
        dest.writeString(this.typeOfItem);
        // Each boolean is one byte, 1 for true and 0 for false. The Parcel constructor reads them
        // back in this order and treats any non-zero byte as true.
        dest.writeByte(this.isAdded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDeleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.previouslyAdded ? (byte) 1 : (byte) 0);
    }

    protected EditableIssueItem(Parcel in) {
        this.self = in.readString();
        this.traversed = in.readString();
        this.uid = in.readString();
        this.typeOfItem=in.readString();
        this.isAdded = in.readByte() != 0;
        this.isDeleted = in.readByte() != 0;
        this.previouslyAdded=in.readByte() != 0;
    }

    /**
     * CREATOR rebuilds items through the protected Parcel constructor.
     */
    public static final Creator<EditableIssueItem> CREATOR = new Creator<EditableIssueItem>() {
        @Override
        public EditableIssueItem createFromParcel(Parcel source) {
            return new EditableIssueItem(source);
        }

        @Override
        public EditableIssueItem[] newArray(int size) {
            return new EditableIssueItem[size];
        }
    };

    public String getTypeOfItem() {
        return typeOfItem;
    }

    public void setTypeOfItem(String typeOfItem) {
        this.typeOfItem = typeOfItem;
    }
}
