/*
 * Holds one assignee entry of an issue. Gson fills the annotated fields from JSON keys such as
 * is_answer or recipient_uid, and the same object can pass between Android components as a
 * Parcelable. writeToParcel flattens all 21 fields into a Parcel in a fixed order, the protected
 * Parcel constructor reads them back in that order, and CREATOR is the hook the platform calls to
 * run that constructor. Every field is a nullable wrapper or String, so a null survives the round
 * trip, and only assigneeViewed starts non-null.
 */
package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IssueAssignee implements Parcelable {

    /**
     * The Boolean wrappers here stay null when the JSON omits their key, and unboxing a null
     * getter result into a boolean throws NullPointerException.
     */
    @SerializedName("is_answer")
    @Expose
    private Boolean isAnswer;
    @SerializedName("assignee_responded")
    @Expose
    private Boolean assigneeResponded;
    @SerializedName("role_uid")
    @Expose
    private String roleUid;
    @SerializedName("edited_date")
    @Expose
    private String editedDate;
    @SerializedName("permission_to_respond")
    @Expose
    private Boolean permissionToRespond;
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    @SerializedName("recipient_uid")
    @Expose
    private String recipientUid;
    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("created_by_role")
    @Expose
    private String createdByRole;
    @SerializedName("response")
    @Expose
    private String response;
    @SerializedName("edited_by_role")
    @Expose
    private String editedByRole;
    @SerializedName("response_time")
    @Expose
    private String responseTime;
    @SerializedName("created_date")
    @Expose
    private String createdDate;

    /**
     * Starts false, so an object built by the no-arg constructor, or by Gson when the key is
     * absent, reads false rather than null; an explicit JSON null or a parcelled null still
     * replaces it.
     */
    @SerializedName("assignee_viewed")
    @Expose
    private Boolean assigneeViewed = false;

    @SerializedName("edited_by")
    @Expose
    private String editedBy;

    private Boolean isRemoved;

    /**
     * is_viewed and assignee_viewed map to two separate fields, read by getViewed and
     * getAssigneeViewed, and nothing in this class keeps them in step.
     */
    @SerializedName("is_viewed")
    @Expose
    private Boolean isViewed;

    @SerializedName("is_primary")
    @Expose
    private Boolean isPrimary;

    @SerializedName("is_owner")
    @Expose
    private Boolean isOwner;

    /**
     * Like isRemoved, isAssignee and selfPath lack Gson annotations and are filled through their
     * setters or the parcel rather than from annotated JSON keys.
     */
    private Boolean isAssignee;
    private String selfPath;

    public Boolean getViewed() {
        return isViewed;
    }

    public void setViewed(Boolean viewed) {
        isViewed = viewed;
    }

    public Boolean getPrimary() {
        return isPrimary;
    }

    public void setPrimary(Boolean primary) {
        isPrimary = primary;
    }

    public Boolean getOwner() {
        return isOwner;
    }

    public void setOwner(Boolean owner) {
        isOwner = owner;
    }

    public Boolean getAssignee() {
        return isAssignee;
    }

    public void setAssignee(Boolean assignee) {
        isAssignee = assignee;
    }

    public String getSelfPath() {
        return selfPath;
    }

    public void setSelfPath(String selfPath) {
        this.selfPath = selfPath;
    }

    public Boolean getRemoved() {
        return isRemoved;
    }

    public void setRemoved(Boolean removed) {
        isRemoved = removed;
    }
    /**
     * Leaves every field null except assigneeViewed, which is false.
     */
    public IssueAssignee() {
    }
    public Boolean getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(Boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public Boolean getAssigneeResponded() {
        return assigneeResponded;
    }

    public void setAssigneeResponded(Boolean assigneeResponded) {
        this.assigneeResponded = assigneeResponded;
    }

    public String getRoleUid() {
        return roleUid;
    }

    public void setRoleUid(String roleUid) {
        this.roleUid = roleUid;
    }

    public String getEditedDate() {
        return editedDate;
    }

    public void setEditedDate(String editedDate) {
        this.editedDate = editedDate;
    }

    public Boolean getPermissionToRespond() {
        return permissionToRespond;
    }

    public void setPermissionToRespond(Boolean permissionToRespond) {
        this.permissionToRespond = permissionToRespond;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCreatedByRole() {
        return createdByRole;
    }

    public void setCreatedByRole(String createdByRole) {
        this.createdByRole = createdByRole;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getEditedByRole() {
        return editedByRole;
    }

    public void setEditedByRole(String editedByRole) {
        this.editedByRole = editedByRole;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public Boolean getAssigneeViewed() {
        return assigneeViewed;
    }

    public void setAssigneeViewed(Boolean assigneeViewed) {
        this.assigneeViewed = assigneeViewed;
    }

    public String getEditedBy() {
        return editedBy;
    }

    public void setEditedBy(String editedBy) {
        this.editedBy = editedBy;
    }

    // Reads values in the same order writeToParcel writes them
    protected IssueAssignee(Parcel in) {
        // Each readValue consumes one type-tagged entry from the parcel. If a line here and its
        // writeToParcel partner fall out of position, a Boolean lands in a String cast and throws
        // ClassCastException, or two Strings silently swap.
        isAnswer = (Boolean) in.readValue(Boolean.class.getClassLoader());
        assigneeResponded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        roleUid = (String) in.readValue(String.class.getClassLoader());
        editedDate = (String) in.readValue(String.class.getClassLoader());
        permissionToRespond = (Boolean) in.readValue(Boolean.class.getClassLoader());
        createdBy = (String) in.readValue(String.class.getClassLoader());
        recipientUid = (String) in.readValue(String.class.getClassLoader());
        uid = (String) in.readValue(String.class.getClassLoader());
        createdByRole = (String) in.readValue(String.class.getClassLoader());
        response = (String) in.readValue(String.class.getClassLoader());
        editedByRole = (String) in.readValue(String.class.getClassLoader());
        responseTime = (String) in.readValue(String.class.getClassLoader());
        createdDate = (String) in.readValue(String.class.getClassLoader());
        assigneeViewed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        editedBy = (String) in.readValue(String.class.getClassLoader());
        isRemoved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        selfPath = (String) in.readValue(String.class.getClassLoader());
        isAssignee = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isPrimary = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isOwner = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isViewed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before each value, which is how a null Boolean or String
        // comes back as null instead of a default. Any field added to the class must be appended
        // here and read at the same position in the Parcel constructor.
        dest.writeValue(isAnswer);
        dest.writeValue(assigneeResponded);
        dest.writeValue(roleUid);
        dest.writeValue(editedDate);
        dest.writeValue(permissionToRespond);
        dest.writeValue(createdBy);
        dest.writeValue(recipientUid);
        dest.writeValue(uid);
        dest.writeValue(createdByRole);
        dest.writeValue(response);
        dest.writeValue(editedByRole);
        dest.writeValue(responseTime);
        dest.writeValue(createdDate);
        dest.writeValue(assigneeViewed);
        dest.writeValue(editedBy);
        dest.writeValue(isRemoved);
        dest.writeValue(selfPath);
        dest.writeValue(isAssignee);
        dest.writeValue(isPrimary);
        dest.writeValue(isOwner);
        dest.writeValue(isViewed);
    }

    /**
     * The platform looks up this static CREATOR by name to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls for typed array
     * reads.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<IssueAssignee> CREATOR = new Parcelable.Creator<IssueAssignee>() {
        @Override
        public IssueAssignee createFromParcel(Parcel in) {
            return new IssueAssignee(in);
        }

        @Override
        public IssueAssignee[] newArray(int size) {
            return new IssueAssignee[size];
        }
    };
}
