/*
 * Holds one plan item's text, status, dates, progress and people values, plus counts of its
 * related records, routing state, WBS placement, calendar entries, resources and nested child
 * steps and packages. Gson fills the twenty-two annotated fields from their JSON keys, and the
 * other nineteen change only through setters. Equality and the hash code rest on uid alone.
 * Parcelling writes all forty-one fields with writeValue in one fixed order, and the protected
 * constructor reads them back in that order, casting each value to its boxed type, so both methods
 * must change together.
 */
package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A plan item of type WorkPackage. Gson reads the annotated fields from a plan item's "object"; the
 * links, relation counts, routing, calendar, resource and child data are set by the parsers
 * afterwards. Both Serializable and Parcelable, because callers pass it either way, and equal by
 * uid for the adapters' contains/indexOf.
 */
public class WorkPackage implements Serializable, Parcelable {
    /**
     * This is the only value that equals and hashCode look at. An item whose uid is null equals no
     * other instance, not even another item with a null uid.
     */
    @Expose
    @SerializedName("uid")
    private String uid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * status and statusName come from separate JSON keys and are stored independently, so setting
     * one does not touch the other.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("status_name")
    private String statusName;
    /**
     * The estimated dates have setters, while the planned dates below are read-only after parsing.
     * All dates are kept as Strings and are not parsed here.
     */
    @Expose
    @SerializedName("estimated_start_date")
    private String estimatedStartDate;
    @Expose
    @SerializedName("estimated_end_date")
    private String estimatedEndDate;
    @Expose
    @SerializedName("planned_start_date")
    private String plannedStartDate;
    @Expose
    @SerializedName("planned_end_date")
    private String plannedEndDate;
    @Expose
    @SerializedName("created_date")
    private String createdDate;
    @Expose
    @SerializedName("edited_date")
    private String editedDate;
    /**
     * percentage_done and planned_duration are primitives, so a key absent from the JSON leaves 0,
     * not null. They are the only float fields and are parcelled as Float.
     */
    @Expose
    @SerializedName("percentage_done")
    private float percentageDone;
    @Expose
    @SerializedName("planned_duration")
    private float plannedDuration;
    @Expose
    @SerializedName("created_by")
    private String createdBy;
    @Expose
    @SerializedName("created_by_user")
    private String createdByUser;
    @Expose
    @SerializedName("reviewer_name")
    private String reviewerName;
    @Expose
    @SerializedName("reviewer_uid")
    private String reviewerUid;
    @Expose
    @SerializedName("work_effort")
    private String workEffort;
    @Expose
    @SerializedName("purpose")
    private String purpose;
    @Expose
    @SerializedName("discipline")
    private String discipline;
    @Expose
    @SerializedName("assignee_uid")
    private String assigneeUid;
    @Expose
    @SerializedName("assignee_name")
    private String assigneeName;
    /**
     * self and traversed carry no annotation; they are set after parsing and travel in the parcel
     * like the other fields.
     */
    private String self;
    private String traversed;
    /**
     * The eight relation counts start at 0 and are set one by one by callers. writeValue boxes
     * each int to Integer, which the Parcel constructor casts back and unboxes.
     */
    private int issueCount;
    private int commentsCount;
    private int predecessorsCount;
    private int successorsCount;
    private int workstepsCount;
    private int taggedItemCount;
    private int linksCount;
    private int documentsCount;
    /**
     * The routing and WBS values are plain Strings that stay null until their setters run.
     */
    private String routingStatusID;
    private String routingSelfLinkLoggedInUser;
    private String wbsID;
    private String wbsName;
    /**
     * The five lists start null rather than empty, so callers must check for null before
     * iterating. A list that was never set is written as null and read back as null.
     */
    private ArrayList<AssigneeRoutingObjects> routingObjects;
    private ArrayList<WpCalender> calenderInfo;
    private ArrayList<ResourceItem> resourceItems;
    private ArrayList<WorkStep> childWorkSteps;
    /**
     * Holds nested WorkPackage objects, so a tree of packages is parcelled recursively, with each
     * child written through its own writeToParcel.
     */
    private ArrayList<WorkPackage> childWorkpackages;

    /**
     * The public no-argument constructor gives Gson and callers an empty item; the Parcel
     * constructor is protected and is reached through CREATOR.
     */
    public WorkPackage() {
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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

    public String getPlannedStartDate() {
        return plannedStartDate;
    }

    public String getPlannedEndDate() {
        return plannedEndDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getEditedDate() {
        return editedDate;
    }

    public float getPercentageDone() {
        return percentageDone;
    }

    public void setPercentageDone(float percentageDone) {
        this.percentageDone = percentageDone;
    }

    public float getPlannedDuration() {
        return plannedDuration;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByUser() {
        return createdByUser;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public String getReviewerUid() {
        return reviewerUid;
    }

    public String getWorkEffort() {
        return workEffort;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getDiscipline() {
        return discipline;
    }

    public String getAssigneeUid() {
        return assigneeUid;
    }

    public void setAssigneeUid(String assigneeUid) {
        this.assigneeUid = assigneeUid;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public void setAssigneeName(String assigneeName) {
        this.assigneeName = assigneeName;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getTraversed() {
        return traversed;
    }

    public void setTraversed(String traversed) {
        this.traversed = traversed;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public void setIssueCount(int issueCount) {
        this.issueCount = issueCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getPredecessorsCount() {
        return predecessorsCount;
    }

    public void setPredecessorsCount(int predecessorsCount) {
        this.predecessorsCount = predecessorsCount;
    }

    public int getSuccessorsCount() {
        return successorsCount;
    }

    public void setSuccessorsCount(int successorsCount) {
        this.successorsCount = successorsCount;
    }

    public int getWorkstepsCount() {
        return workstepsCount;
    }

    public void setWorkstepsCount(int workstepsCount) {
        this.workstepsCount = workstepsCount;
    }

    public int getTaggedItemCount() {
        return taggedItemCount;
    }

    public void setTaggedItemCount(int taggedItemCount) {
        this.taggedItemCount = taggedItemCount;
    }

    public int getLinksCount() {
        return linksCount;
    }

    public void setLinksCount(int linksCount) {
        this.linksCount = linksCount;
    }

    public int getDocumentsCount() {
        return documentsCount;
    }

    public void setDocumentsCount(int documentsCount) {
        this.documentsCount = documentsCount;
    }

    public String getRoutingStatusID() {
        return routingStatusID;
    }

    public void setRoutingStatusID(String routingStatusID) {
        this.routingStatusID = routingStatusID;
    }

    public String getRoutingSelfLinkLoggedInUser() {
        return routingSelfLinkLoggedInUser;
    }

    public void setRoutingSelfLinkLoggedInUser(String routingSelfLinkLoggedInUser) {
        this.routingSelfLinkLoggedInUser = routingSelfLinkLoggedInUser;
    }

    public String getWbsID() {
        return wbsID;
    }

    public void setWbsID(String wbsID) {
        this.wbsID = wbsID;
    }

    public String getWbsName() {
        return wbsName;
    }

    public void setWbsName(String wbsName) {
        this.wbsName = wbsName;
    }

    public ArrayList<AssigneeRoutingObjects> getRoutingObjects() {
        return routingObjects;
    }

    public void setRoutingObjects(ArrayList<AssigneeRoutingObjects> routingObjects) {
        this.routingObjects = routingObjects;
    }

    public ArrayList<WpCalender> getCalenderInfo() {
        return calenderInfo;
    }

    public void setCalenderInfo(ArrayList<WpCalender> calenderInfo) {
        this.calenderInfo = calenderInfo;
    }

    public ArrayList<ResourceItem> getResourceItems() {
        return resourceItems;
    }

    public void setResourceItems(ArrayList<ResourceItem> resourceItems) {
        this.resourceItems = resourceItems;
    }

    public ArrayList<WorkStep> getChildWorkSteps() {
        return childWorkSteps;
    }

    public void setChildWorkSteps(ArrayList<WorkStep> childWorkSteps) {
        this.childWorkSteps = childWorkSteps;
    }

    public ArrayList<WorkPackage> getChildWorkpackages() {
        return childWorkpackages;
    }

    public void setChildWorkpackages(ArrayList<WorkPackage> childWorkpackages) {
        this.childWorkpackages = childWorkpackages;
    }

    /**
     * Compares uid only, so two items with uid "A" but different names or counts are equal, and an
     * adapter's indexOf finds whichever comes first. Using getClass rather than instanceof means
     * an instance of a subclass never equals a plain WorkPackage.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WorkPackage that = (WorkPackage) o;
        return uid != null && uid.equals(that.uid);
    }

    /**
     * Agrees with equals: the same uid gives the same hash, and every null-uid item hashes to 0
     * while still being unequal to the others.
     */
    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the values back in this order.
        dest.writeValue(uid);
        dest.writeValue(name);
        dest.writeValue(description);
        dest.writeValue(status);
        dest.writeValue(statusName);
        dest.writeValue(estimatedStartDate);
        dest.writeValue(estimatedEndDate);
        dest.writeValue(plannedStartDate);
        dest.writeValue(plannedEndDate);
        dest.writeValue(createdDate);
        dest.writeValue(editedDate);
        // percentageDone and plannedDuration are boxed to Float here; writing them as anything
        // else would break the Float casts in the Parcel constructor.
        dest.writeValue(percentageDone);
        dest.writeValue(plannedDuration);
        dest.writeValue(createdBy);
        dest.writeValue(createdByUser);
        dest.writeValue(reviewerName);
        dest.writeValue(reviewerUid);
        dest.writeValue(workEffort);
        dest.writeValue(purpose);
        dest.writeValue(discipline);
        dest.writeValue(assigneeUid);
        dest.writeValue(assigneeName);
        dest.writeValue(self);
        dest.writeValue(traversed);
        dest.writeValue(issueCount);
        dest.writeValue(commentsCount);
        dest.writeValue(predecessorsCount);
        dest.writeValue(successorsCount);
        dest.writeValue(workstepsCount);
        dest.writeValue(taggedItemCount);
        dest.writeValue(linksCount);
        dest.writeValue(documentsCount);
        dest.writeValue(routingStatusID);
        dest.writeValue(routingSelfLinkLoggedInUser);
        dest.writeValue(wbsID);
        dest.writeValue(wbsName);
        // writeValue writes each list element by its type, checking for Parcelable before
        // Serializable. Every element class in these lists must therefore be one of the two, or
        // parcelling throws a RuntimeException.
        dest.writeValue(routingObjects);
        dest.writeValue(calenderInfo);
        dest.writeValue(resourceItems);
        dest.writeValue(childWorkSteps);
        // Each child WorkPackage takes the Parcelable path, so the child's whole field sequence is
        // nested at this position.
        dest.writeValue(childWorkpackages);
    }

    @SuppressWarnings("unchecked")
    protected WorkPackage(Parcel in) {
        // The lists hold Parcelable and Serializable elements, so they are read with the app's
        // class loader.
        ClassLoader loader = WorkPackage.class.getClassLoader();
        uid = (String) in.readValue(loader);
        name = (String) in.readValue(loader);
        description = (String) in.readValue(loader);
        status = (String) in.readValue(loader);
        statusName = (String) in.readValue(loader);
        estimatedStartDate = (String) in.readValue(loader);
        estimatedEndDate = (String) in.readValue(loader);
        plannedStartDate = (String) in.readValue(loader);
        plannedEndDate = (String) in.readValue(loader);
        createdDate = (String) in.readValue(loader);
        editedDate = (String) in.readValue(loader);
        // readValue returns the boxed Float written earlier. If the order or type differs from
        // writeToParcel, it shows up here as a ClassCastException, or as a NullPointerException
        // when a null is unboxed.
        percentageDone = (Float) in.readValue(loader);
        plannedDuration = (Float) in.readValue(loader);
        createdBy = (String) in.readValue(loader);
        createdByUser = (String) in.readValue(loader);
        reviewerName = (String) in.readValue(loader);
        reviewerUid = (String) in.readValue(loader);
        workEffort = (String) in.readValue(loader);
        purpose = (String) in.readValue(loader);
        discipline = (String) in.readValue(loader);
        assigneeUid = (String) in.readValue(loader);
        assigneeName = (String) in.readValue(loader);
        self = (String) in.readValue(loader);
        traversed = (String) in.readValue(loader);
        // Each count is read back as an Integer and unboxed into its int field.
        issueCount = (Integer) in.readValue(loader);
        commentsCount = (Integer) in.readValue(loader);
        predecessorsCount = (Integer) in.readValue(loader);
        successorsCount = (Integer) in.readValue(loader);
        workstepsCount = (Integer) in.readValue(loader);
        taggedItemCount = (Integer) in.readValue(loader);
        linksCount = (Integer) in.readValue(loader);
        documentsCount = (Integer) in.readValue(loader);
        routingStatusID = (String) in.readValue(loader);
        routingSelfLinkLoggedInUser = (String) in.readValue(loader);
        wbsID = (String) in.readValue(loader);
        wbsName = (String) in.readValue(loader);
        // The casts to typed lists are unchecked, hence the suppression on the constructor. A list
        // written as null comes back as null.
        routingObjects = (ArrayList<AssigneeRoutingObjects>) in.readValue(loader);
        calenderInfo = (ArrayList<WpCalender>) in.readValue(loader);
        resourceItems = (ArrayList<ResourceItem>) in.readValue(loader);
        childWorkSteps = (ArrayList<WorkStep>) in.readValue(loader);
        // Child packages are rebuilt through CREATOR, with one nested read per child.
        childWorkpackages = (ArrayList<WorkPackage>) in.readValue(loader);
    }

    /**
     * Android finds this static field to rebuild items from a parcel, and newArray supplies typed
     * arrays for parcelled WorkPackage arrays.
     */
    public static final Creator<WorkPackage> CREATOR = new Creator<WorkPackage>() {
        @Override
        public WorkPackage createFromParcel(Parcel source) {
            return new WorkPackage(source);
        }

        @Override
        public WorkPackage[] newArray(int size) {
            return new WorkPackage[size];
        }
    };
}
