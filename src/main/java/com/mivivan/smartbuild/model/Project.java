package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The type Project.
 */
public class Project implements Serializable {

    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("archived")
    @Expose
    private Boolean archived;
    @SerializedName("created_by_role")
    @Expose
    private String createdByRole;
    @SerializedName("edited_by_role")
    @Expose
    private String editedByRole;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("edited_date")
    @Expose
    private String editedDate;
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    @SerializedName("edited_by")
    @Expose
    private String editedBy;
    @SerializedName("self")
    @Expose
    private String self;

    /**
     * Instantiates a new Project.
     *
     * @param uid           the uid
     * @param archived      the archived
     * @param createdByRole the created by role
     * @param editedByRole  the edited by role
     * @param name          the name
     * @param createdDate   the created date
     * @param editedDate    the edited date
     * @param createdBy     the created by
     * @param editedBy      the edited by
     * @param self          the self
     */
    public Project(String uid, Boolean archived, String createdByRole, String editedByRole, String name, String createdDate, String editedDate, String createdBy, String editedBy, String self) {
        // Ten parameters, eight of them Strings. Swapping two String arguments at a call site
        // still compiles and silently stores values in the wrong fields.
        this.uid = uid;
        this.archived = archived;
        this.createdByRole = createdByRole;
        this.editedByRole = editedByRole;
        this.name = name;
        this.createdDate = createdDate;
        this.editedDate = editedDate;
        this.createdBy = createdBy;
        this.editedBy = editedBy;
        this.self = self;
    }
    /**
     * Gson creates instances through this no-arg constructor. There are no field initializers, so
     * every unset field is null.
     */
    public Project() {
    }

    /**
     * Gets uid.
     *
     * @return The uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Sets uid.
     *
     * @param uid The uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Gets archived.
     *
     * @return The archived
     */
    public Boolean getArchived() {
        // May return null when the key was absent; unboxing it directly in a condition throws a
        // NullPointerException.
        return archived;
    }

    /**
     * Sets archived.
     *
     * @param archived The archived
     */
    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    /**
     * Gets created by role.
     *
     * @return The createdByRole
     */
    public String getCreatedByRole() {
        return createdByRole;
    }

    /**
     * Sets created by role.
     *
     * @param createdByRole The created_by_role
     */
    public void setCreatedByRole(String createdByRole) {
        this.createdByRole = createdByRole;
    }

    /**
     * Gets edited by role.
     *
     * @return The editedByRole
     */
    public String getEditedByRole() {
        return editedByRole;
    }

    /**
     * Sets edited by role.
     *
     * @param editedByRole The edited_by_role
     */
    public void setEditedByRole(String editedByRole) {
        this.editedByRole = editedByRole;
    }

    /**
     * Gets name.
     *
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets created date.
     *
     * @return The createdDate
     */
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * Sets created date.
     *
     * @param createdDate The created_date
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Gets edited date.
     *
     * @return The editedDate
     */
    public String getEditedDate() {
        return editedDate;
    }

    /**
     * Sets edited date.
     *
     * @param editedDate The edited_date
     */
    public void setEditedDate(String editedDate) {
        this.editedDate = editedDate;
    }

    /**
     * Gets created by.
     *
     * @return The createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets created by.
     *
     * @param createdBy The created_by
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Gets edited by.
     *
     * @return The editedBy
     */
    public String getEditedBy() {
        return editedBy;
    }

    /**
     * Sets edited by.
     *
     * @param editedBy The edited_by
     */
    public void setEditedBy(String editedBy) {
        this.editedBy = editedBy;
    }

    /**
     * Gets self.
     *
     * @return The self
     */
    public String getSelf() {
        // self is held as a plain string; nothing here builds or checks it.
        return self;
    }

    /**
     * Sets self.
     *
     * @param self The self
     */
    public void setSelf(String self) {
        this.self = self;
    }


}
