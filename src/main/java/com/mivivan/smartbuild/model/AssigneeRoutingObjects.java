/*
 * Holds one routing record, made of String ids, names, dates and status plus Boolean flags, with
 * plain accessors. It can pass between Android components as a Parcelable: writeToParcel flattens
 * the fields, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order. It is also Serializable, and every field is a String or Boolean.
 */
package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AssigneeRoutingObjects implements Serializable,Parcelable {


    private String uid;

    /**
     * Flags are Boolean wrappers, so they stay null when unset; the parcel code keeps that null by
     * using writeValue and readValue instead of a byte.
     */
    private Boolean assignee_responded;
    private String created_by_role;
    private String created_date;
    private String recipient_name;
    private String display_name;
    private Boolean assignee_viewed;
    private Boolean isAssignee;
    private Boolean isReviewer;
    private String created_by;
    private Boolean notifications;
    private String recipient_uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Boolean getAssignee_responded() {
        return assignee_responded;
    }

    public void setAssignee_responded(Boolean assignee_responded) {
        this.assignee_responded = assignee_responded;
    }

    public String getCreated_by_role() {
        return created_by_role;
    }

    public void setCreated_by_role(String created_by_role) {
        this.created_by_role = created_by_role;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public void setRecipient_name(String recipient_name) {
        this.recipient_name = recipient_name;
    }

    public Boolean getAssignee_viewed() {
        return assignee_viewed;
    }

    public void setAssignee_viewed(Boolean assignee_viewed) {
        this.assignee_viewed = assignee_viewed;
    }

    public Boolean getAssignee() {
        return isAssignee;
    }

    public void setAssignee(Boolean assignee) {
        isAssignee = assignee;
    }

    public Boolean getReviewer() {
        return isReviewer;
    }

    public void setReviewer(Boolean reviewer) {
        isReviewer = reviewer;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public Boolean getNotifications() {
        return notifications;
    }

    public void setNotifications(Boolean notifications) {
        this.notifications = notifications;
    }

    public String getRecipient_uid() {
        return recipient_uid;
    }

    public void setRecipient_uid(String recipient_uid) {
        this.recipient_uid = recipient_uid;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    /**
     * Static accessor returning the same CREATOR instance the Android framework uses to rebuild
     * objects.
     */
    public static Creator<AssigneeRoutingObjects> getCREATOR() {
        return CREATOR;
    }
    /**
     * status_name and status go into the parcel after selfPath, not in declaration order; the
     * parcel order is what must stay fixed.
     */
    private String status_name;


    private String status;

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String selfPath;

    public String getSelfPath() {
        return selfPath;
    }

    public void setSelfPath(String selfPath) {
        this.selfPath = selfPath;
    }

    /**
     * Returns 0 because no field is a file descriptor needing special parcel handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor: strings go through
        // writeString and Booleans through writeValue. A new field must be added at the same
        // position in both places, otherwise every later field is read into the wrong slot.
        dest.writeString(this.uid);
        dest.writeValue(this.assignee_responded);
        dest.writeString(this.created_by_role);
        dest.writeString(this.created_date);
        dest.writeString(this.recipient_name);
        dest.writeString(this.display_name);
        dest.writeValue(this.assignee_viewed);
        dest.writeValue(this.isAssignee);
        dest.writeValue(this.isReviewer);
        dest.writeString(this.created_by);
        dest.writeValue(this.notifications);
        dest.writeString(this.recipient_uid);
        dest.writeString(this.selfPath);
        dest.writeString(this.status_name);
        dest.writeString(this.status);
    }

    /**
     * Empty constructor for filling the object through setters; every field starts null.
     */
    public AssigneeRoutingObjects() {
    }

    /**
     * Must read exactly the values writeToParcel wrote, in the same order and with matching read
     * methods.
     */
    protected AssigneeRoutingObjects(Parcel in) {
        this.uid = in.readString();
        // readValue needs a class loader to rebuild the boxed Boolean, and it returns null where
        // null was written.
        this.assignee_responded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.created_by_role = in.readString();
        this.created_date = in.readString();
        this.recipient_name = in.readString();
        this.display_name = in.readString();
        this.assignee_viewed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAssignee = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isReviewer = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.created_by = in.readString();
        this.notifications = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.recipient_uid = in.readString();
        this.selfPath = in.readString();
        this.status_name = in.readString();
        this.status = in.readString();
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the protected Parcel constructor, and
     * newArray allocates an empty typed array of the requested size.
     */
    public static final Creator<AssigneeRoutingObjects> CREATOR = new Creator<AssigneeRoutingObjects>() {
        @Override
        public AssigneeRoutingObjects createFromParcel(Parcel source) {
            return new AssigneeRoutingObjects(source);
        }

        @Override
        public AssigneeRoutingObjects[] newArray(int size) {
            return new AssigneeRoutingObjects[size];
        }
    };
}
