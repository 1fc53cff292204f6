/*
 * Holds one step group as mapped from a JSON record. Each field uses @SerializedName to bind a
 * snake_case key such as planned_hours or date_out_of_sync to a camelCase Java field. @Expose
 * marks every field, so the class also works with a Gson instance built to skip fields without
 * that annotation. Counts and flags are boxed types: a key missing from the JSON leaves the field
 * null rather than zero or false, and callers must check for that. Dates stay as the raw strings
 * received.
 */
package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StepGroup implements Serializable {
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    /**
     * The uid arrives as an opaque string and is never parsed or checked here.
     */
    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("created_by_role")
    @Expose
    private String createdByRole;
    @SerializedName("edited_by_role")
    @Expose
    private String editedByRole;
    /**
     * Planned and completed hours are whole numbers. Gson fails to parse this object if the JSON
     * gives a fractional value such as 7.5.
     */
    @SerializedName("planned_hours")
    @Expose
    private Integer plannedHours;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("completed_hours")
    @Expose
    private Integer completedHours;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    /**
     * A Boolean, not a boolean, so it can be null when the key is absent. Writing if
     * (group.getDateOutOfSync()) then throws a NullPointerException on unboxing.
     */
    @SerializedName("date_out_of_sync")
    @Expose
    private Boolean dateOutOfSync;
    @SerializedName("edited_by")
    @Expose
    private String editedBy;
    @SerializedName("edited_date")
    @Expose
    private String editedDate;
    /**
     * Unlike WorkStep, which holds a float, this progress value is an Integer. A JSON value like
     * 42.5 makes parsing fail instead of being rounded.
     */
    @SerializedName("percentage_done")
    @Expose
    private Integer percentageDone;
    @SerializedName("self")
    @Expose
    private String self;

    public Integer getPlannedHours() {
        return plannedHours;
    }

    public void setPlannedHours(Integer plannedHours) {
        this.plannedHours = plannedHours;
    }

    public Integer getPercentageDone() {
        return percentageDone;
    }

    public void setPercentageDone(Integer percentageDone) {
        this.percentageDone = percentageDone;
    }

    public String getEditedDate() {
        return editedDate;
    }

    public void setEditedDate(String editedDate) {
        this.editedDate = editedDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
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

    public Integer getCompletedHours() {
        return completedHours;
    }

    public void setCompletedHours(Integer completedHours) {
        this.completedHours = completedHours;
    }

    public String getEditedByRole() {
        return editedByRole;
    }

    public void setEditedByRole(String editedByRole) {
        this.editedByRole = editedByRole;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * This may return null as well as true or false, so test it with Boolean.TRUE.equals(...)
     * before branching on it.
     */
    public Boolean getDateOutOfSync() {
        return dateOutOfSync;
    }

    public void setDateOutOfSync(Boolean dateOutOfSync) {
        this.dateOutOfSync = dateOutOfSync;
    }

    public String getEditedBy() {
        return editedBy;
    }

    public void setEditedBy(String editedBy) {
        this.editedBy = editedBy;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }
}
