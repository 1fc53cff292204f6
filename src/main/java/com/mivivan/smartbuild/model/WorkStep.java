/*
 * Holds one work step as mapped from a JSON record, and adds a few values that are set only in
 * code. Most fields bind a snake_case key to a camelCase field through @SerializedName and
 * @Expose. Counts are boxed where absence must be visible, and percentageDone and plannedDuration
 * are primitive floats that fall back to 0. Quantities and dates are kept as strings for callers
 * to parse. The no-argument constructor supports reflective creation, and the 18-argument
 * constructor fills only the core scheduling and audit fields. getInstalledQuantity is the one
 * accessor that changes its value: it turns a missing quantity into "0".
 */
package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkStep implements Serializable {

    @SerializedName("percentage_done")
    private float percentageDone;
    /**
     * Has no annotation, so a default Gson fills it only from a JSON key spelled exactly
     * "selfLink".
     */
    private String selfLink;
    @SerializedName("planned_end_date")
    @Expose
    private String plannedEndDate;
    @SerializedName("planned_hours")
    @Expose
    private Integer plannedHours;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("edited_date")
    @Expose
    private String editedDate;
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("created_by_role")
    @Expose
    private String createdByRole;
    @SerializedName("completed_hours")
    @Expose
    private Integer completedHours;
    @SerializedName("edited_by_role")
    @Expose
    private String editedByRole;
    @SerializedName("planned_start_date")
    @Expose
    private String plannedStartDate;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("ecosys_path")
    @Expose
    private String ecosysPath;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("date_out_of_sync")
    @Expose
    private Boolean dateOutOfSync;
    @SerializedName("ecosys_seq_num")
    @Expose
    private Integer ecosysSeqNum;
    @SerializedName("edited_by")
    @Expose
    private String editedBy;
    @SerializedName("estimated_start_date")
    @Expose
    private String estimatedStartDate;
    @SerializedName("estimated_end_date")
    @Expose
    private String estimatedEndDate;
    /**
     * Both quantities are strings, so numeric formatting is left to the caller. Only
     * installedQuantity gets a default in its getter.
     */
    @SerializedName("planned_quantity")
    @Expose
    private String plannedQuantity;
    @SerializedName("installed_quantity")
    @Expose
    private String installedQuantity;
    @SerializedName("planned_quantity_uom_name")
    @Expose
    private String plannedQuantityUomName;
    @SerializedName("work_effort")
    @Expose
    private String workEfort;
    /**
     * A primitive float, so it is 0 when the key is missing, and fractional durations such as 2.5
     * are kept.
     */
    @SerializedName("planned_duration")
    @Expose
    private float plannedDuration;
    @SerializedName("update_progress_by")
    @Expose
    private String updateProgressByName;
    /**
     * These two fields carry no annotations and are normally filled through their setters. A
     * default Gson would also match them to keys named exactly "calendarName" and
     * "workHourPerDay".
     */
    private String calendarName;
    private String workHourPerDay;
    /**
     * Both user-selected dates start as empty strings, not null. Since Gson builds this class with
     * the no-argument constructor, these initialisers still run when the JSON lacks the keys.
     */
    private String userSelectedDate="";
    private  String userSelectedEndDate="";

    public String getWorkHourPerDay() {
        return workHourPerDay;
    }

    public void setWorkHourPerDay(String workHourPerDay) {
        this.workHourPerDay = workHourPerDay;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getUpdateProgressByName() {
        return updateProgressByName;
    }

    public void setUpdateProgressByName(String updateProgressByName) {
        this.updateProgressByName = updateProgressByName;
    }

    public String getPlannedQuantity() {
        return plannedQuantity;
    }

    public void setPlannedQuantity(String plannedQuantity) {
        this.plannedQuantity = plannedQuantity;
    }

    /**
     * A null installedQuantity yields "0" so callers can parse it without a null check. For
     * example, null gives "0" and "15" gives "15". An empty string is returned as it is, not
     * replaced. Gson reads the field directly rather than through this getter, so serialising
     * still leaves the key out when the field is null.
     */
    public String getInstalledQuantity() {
        if(installedQuantity != null) {
            return installedQuantity;
        }else{
            return "0";
        }
    }

    public void setInstalledQuantity(String installedQuantity) {
        this.installedQuantity = installedQuantity;
    }

    public String getPlannedQuantityUomName() {
        return plannedQuantityUomName;
    }

    public void setPlannedQuantityUomName(String plannedQuantityUomName) {
        this.plannedQuantityUomName = plannedQuantityUomName;
    }

    public String getEstimatedStartDate() {
        return estimatedStartDate;
    }

    public void setEstimatedStartDate(String estimatedStartDate) {
        this.estimatedStartDate = estimatedStartDate;
    }

    public String getEstimatedEndDate() {
        return estimatedEndDate;
    }

    public void setEstimatedEndDate(String estimatedEndDate) {
        this.estimatedEndDate = estimatedEndDate;
    }

    public String getUserSelectedEndDate() {
        return userSelectedEndDate;
    }

    public void setUserSelectedEndDate(String userSelectedEndDate) {
        this.userSelectedEndDate = userSelectedEndDate;
    }

    public float getPlannedDuration() {
        return plannedDuration;
    }

    public void setPlannedDuration(float plannedDuration) {
        this.plannedDuration = plannedDuration;
    }

    public String getWorkEfort() {
        return workEfort;
    }

    public void setWorkEfort(String workEfort) {
        this.workEfort = workEfort;
    }

    public String getUserSelectedDate() {
        return userSelectedDate;
    }

    public void setUserSelectedDate(String userSelectedDate) {
        this.userSelectedDate = userSelectedDate;
    }

    /**
     * Needed for reflective creation. Gson uses it, so the field initialisers above apply.
     */
    public WorkStep() {
    }

    /**
     * Sets 18 fields in the order the parameters are listed. Every other field keeps its default:
     * percentageDone and plannedDuration stay 0, both user-selected dates stay empty strings, and
     * the rest stay null. Many neighbouring parameters are Strings, so passing two of them in the
     * wrong order still compiles.
     */
    public WorkStep(String plannedEndDate, Integer plannedHours, String description, String editedDate, String createdBy, String uid, String createdByRole, Integer completedHours, String editedByRole, String plannedStartDate, String name, String ecosysPath, String state, String createdDate, Boolean dateOutOfSync, Integer ecosysSeqNum, String editedBy, String estimatedStartDate) {
        this.plannedEndDate = plannedEndDate;
        this.plannedHours = plannedHours;
        this.description = description;
        this.editedDate = editedDate;
        this.createdBy = createdBy;
        this.uid = uid;
        this.createdByRole = createdByRole;
        this.completedHours = completedHours;
        this.editedByRole = editedByRole;
        this.plannedStartDate = plannedStartDate;
        this.name = name;
        this.ecosysPath = ecosysPath;
        this.state = state;
        this.createdDate = createdDate;
        this.dateOutOfSync = dateOutOfSync;
        this.ecosysSeqNum = ecosysSeqNum;
        this.editedBy = editedBy;
        this.estimatedStartDate = estimatedStartDate;
    }

    public String getPlannedEndDate() {
        return plannedEndDate;
    }

    public void setPlannedEndDate(String plannedEndDate) {
        this.plannedEndDate = plannedEndDate;
    }

    public Integer getPlannedHours() {
        return plannedHours;
    }

    public void setPlannedHours(Integer plannedHours) {
        this.plannedHours = plannedHours;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getPlannedStartDate() {
        return plannedStartDate;
    }

    public void setPlannedStartDate(String plannedStartDate) {
        this.plannedStartDate = plannedStartDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEcosysPath() {
        return ecosysPath;
    }

    public void setEcosysPath(String ecosysPath) {
        this.ecosysPath = ecosysPath;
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

    public Boolean getDateOutOfSync() {
        return dateOutOfSync;
    }

    public void setDateOutOfSync(Boolean dateOutOfSync) {
        this.dateOutOfSync = dateOutOfSync;
    }

    public Integer getEcosysSeqNum() {
        return ecosysSeqNum;
    }

    public void setEcosysSeqNum(Integer ecosysSeqNum) {
        this.ecosysSeqNum = ecosysSeqNum;
    }

    public String getEditedBy() {
        return editedBy;
    }

    public void setEditedBy(String editedBy) {
        this.editedBy = editedBy;
    }

    /**
     * Returns 0 both when no value was received and when the step really is 0% done.
     */
    public float getPercentageDone() {
        return percentageDone;
    }

    public void setPercentageDone(float percentageDone) {
        this.percentageDone = percentageDone;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public void setSelfLink(String selfLink) {
        this.selfLink = selfLink;
    }
}
