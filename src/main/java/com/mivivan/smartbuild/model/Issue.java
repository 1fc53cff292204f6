/*
 * Holds one issue record as a Gson-mapped bean with getters and setters: identifiers,
 * classification, people, dates, status and RFI fields. Fields marked @Expose carry their JSON
 * member names through @SerializedName. The other fields, such as display names, counters and the
 * comment and work-package lists, are skipped by a Gson that requires @Expose. Two accessors
 * compute their result instead of returning a field: getType strips digits and dots from the name,
 * and getImplicationOn reports COST or TIME from the impact flags. Dates stay raw strings and are
 * never parsed here.
 */
package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an Issue also serializes commentList and associatedWPList, so the Comments
 * and WorkPackage objects in them must be Serializable or writing fails.
 */
public class Issue implements Serializable{

    @Expose
    @SerializedName("classification")
    private String classification;
    /**
     * priority keeps the raw JSON priority value; the readable name lives in the separate
     * priorityDisplayName field.
     */
    @Expose
    @SerializedName("priority")
    private String priority;
    @Expose
    @SerializedName("created_by_role")
    private String createdByRole;
    @Expose
    @SerializedName("edited_by_role")
    private String editedByRole;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * responsible_user maps here; responsibleUserDisplayName is its unannotated display
     * counterpart.
     */
    @Expose
    @SerializedName("responsible_user")
    private String responsibleUser;
    @Expose
    @SerializedName("uid")
    private String uid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("responsible_role")
    private String responsibleRole;
    @Expose
    @SerializedName("created_by")
    private String createdBy;
    @Expose
    @SerializedName("created_date")
    private String createdDate;
    @Expose
    @SerializedName("edited_by")
    private String editedBy;
    /**
     * status is the raw JSON value; statusDisplayName and statusIDName are separate unannotated
     * fields.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("start_date")
    private String startDate;
    @Expose
    @SerializedName("edited_date")
    private String editedDate;

    @Expose
    @SerializedName("discipline")
    private String discipline;

    private String disciplineDisplayName;

    /**
     * Unannotated, so a default Gson matches it only by the field name statusDisplayName.
     */
    private String statusDisplayName;
    @Expose
    @SerializedName("due_date")
    private String dueDate;
    @Expose
    @SerializedName("issued_by_user")
    private String issuedByUser;
    @Expose
    @SerializedName("subject")
    private String subject;
    /**
     * The JSON member issue_subclassification holds the subclassification id. The two name fields
     * after it have no annotation, so Gson matches them by field name.
     */
    @Expose
    @SerializedName("issue_subclassification")
    private String issueSubclassificationid;
    private String subclassification_type_name;
    private String sub_type_name;

    @Expose
    @SerializedName("owned_by")
    private String ownedByUser;

    @Expose
    @SerializedName("closed_date")
    private String closedDate;
    /**
     * The lists start null, not empty, until a setter supplies them.
     */
    private ArrayList<Comments> commentList;
    private ArrayList<WorkPackage> associatedWPList;
    /**
     * Flags default to false and the counters below to 0 until set.
     */
    private boolean isClosed=false;


    /**
     * Plain int counters, so an unset count reads as 0 rather than null.
     */
    private int routingCount,documents,associatedtaggeditems,associateddocuments,planitems,images;


    /**
     * getType does not return this type field; it derives its value from name.
     */
    private String classificationDisplayName, self,type;


    @SerializedName("priority_name")
    private String priorityDisplayName; private String statusIDName;

    private String responsibleUserDisplayName;
    @Expose
    @SerializedName("question")
    private String question;

    private String answer;
    /**
     * rfiTypeName maps to rfi_type_name. rfi_type and the type and subtype strings after it are
     * plain fields matched by their own names.
     */
    @Expose
    @SerializedName("rfi_type_name")
    private String rfiTypeName;
    /**
     * Without annotations, a default Gson binds rfi_type, general_type, general_subtype and
     * rfi_subtype by these exact names.
     */
    private String rfi_type; private String general_type,general_subtype,rfi_subtype;

    public String getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(String closedDate) {
        this.closedDate = closedDate;
    }

    public String getOwnedByUser() {
        return ownedByUser;
    }

    public void setOwnedByUser(String ownedByUser) {
        this.ownedByUser = ownedByUser;
    }

    public String getIssueSubclassificationid() {
        return issueSubclassificationid;
    }

    public void setIssueSubclassificationid(String issueSubclassificationid) {
        this.issueSubclassificationid = issueSubclassificationid;
    }

    public String getSub_type_name() {
        return sub_type_name;
    }

    public void setSub_type_name(String sub_type_name) {
        this.sub_type_name = sub_type_name;
    }

    public String getSubclassification_type_name() {
        return subclassification_type_name;
    }

    public void setSubclassification_type_name(String subclassification_type_name) {
        this.subclassification_type_name = subclassification_type_name;
    }

    public ArrayList<Comments> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comments> commentList) {
        this.commentList = commentList;
    }

    public ArrayList<WorkPackage> getAssociatedWPList() {
        return associatedWPList;
    }

    public void setAssociatedWPList(ArrayList<WorkPackage> associatedWPList) {
        this.associatedWPList = associatedWPList;
    }


    /**
     * Both impact flags default to false; getImplicationOn reads only impact_cost.
     */
    private boolean impact_time = false, impact_cost = false;


    /**
     * isClosed has no JSON annotation and defaults to false.
     */
    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }

    /**
     * A stored count only; nothing in this class computes it from a list.
     */
    public int getRoutingCount() {
        return routingCount;
    }

    public void setRoutingCount(int routingCount) {
        this.routingCount = routingCount;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getDocuments() {
        return documents;
    }

    public void setDocuments(int documents) {
        this.documents = documents;
    }

    public int getPlanitems() {
        return planitems;
    }

    public void setPlanitems(int planitems) {
        this.planitems = planitems;
    }

    public int getAssociatedtaggeditems() {
        return associatedtaggeditems;
    }
    public void setAssociatedtaggeditems(int associatedtaggeditems) {
        this.associatedtaggeditems = associatedtaggeditems;
    }

    public int getAssociateddocuments() {
        return associateddocuments;
    }

    public void setAssociateddocuments(int associateddocuments) {
        this.associateddocuments = associateddocuments;
    }

    public int getImages() {
        return images;
    }

    public void setImages(int images) {
        this.images = images;
    }

    public String getDisciplineDisplayName() {
        return disciplineDisplayName;
    }

    public void setDisciplineDisplayName(String disciplineDisplayName) {
        this.disciplineDisplayName = disciplineDisplayName;
    }

    public String getStatusDisplayName() {
        return statusDisplayName;
    }

    public void setStatusDisplayName(String statusDisplayName) {
        this.statusDisplayName = statusDisplayName;
    }

    public String getPriorityDisplayName() {
        return priorityDisplayName;
    }

    public void setPriorityDisplayName(String priorityDisplayName) {
        this.priorityDisplayName = priorityDisplayName;
    }

    public String getResponsibleUser() {
        return responsibleUser;
    }

    public void setResponsibleUser(String responsibleUser) {
        this.responsibleUser = responsibleUser;
    }



    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }


    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }



    public String getEditedDate() {
        return editedDate;
    }

    public void setEditedDate(String editedDate) {
        this.editedDate = editedDate;
    }



    public String getResponsibleRole() {
        return responsibleRole;
    }

    public void setResponsibleRole(String responsibleRole) {
        this.responsibleRole = responsibleRole;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }


    public String getIssuedByUser() {
        return issuedByUser;
    }

    public void setIssuedByUser(String issuedByUser) {
        this.issuedByUser = issuedByUser;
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

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getEditedBy() {
        return editedBy;
    }

    public void setEditedBy(String editedBy) {
        this.editedBy = editedBy;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getClassificationDisplayName() {
        return classificationDisplayName;
    }

    public void setClassificationDisplayName(String classificationDisplayName) {
        this.classificationDisplayName = classificationDisplayName;
    }

    public String getResponsibleUserDisplayName() {
        return responsibleUserDisplayName;
    }

    public void setResponsibleUserDisplayName(String responsibleUserDisplayName) {
        this.responsibleUserDisplayName = responsibleUserDisplayName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Returns the raw rfi_type field; rfiTypeName is the separate JSON-mapped name.
     */
    public String getRfi_type() {

        return rfi_type;
    }

    public String getGeneral_type() {
        return general_type;
    }

    public void setGeneral_type(String general_type) {
        this.general_type = general_type;
    }

    public void setRfi_type(String rfi_type) {
        this.rfi_type = rfi_type;
    }

    public boolean isImpact_time() {
        return impact_time;
    }

    public void setImpact_time(boolean impact_time) {
        this.impact_time = impact_time;
    }

    public boolean isImpact_cost() {
        return impact_cost;
    }

    public void setImpact_cost(boolean impact_cost) {
        this.impact_cost = impact_cost;
    }

    /**
     * Plain strings with no JSON annotation, matched by field name under a default Gson.
     */
    private String attendant, recorded_by, acknowledged_by, verbal_instruction_from;

    /**
     * A separate counter; nothing here ties it to the size of commentList.
     */
    private int commentCount;

    public String getAttendant() {
        return attendant;
    }

    public void setAttendant(String attendant) {
        this.attendant = attendant;
    }

    public String getRecorded_by() {
        return recorded_by;
    }

    public void setRecorded_by(String recorded_by) {
        this.recorded_by = recorded_by;
    }

    public String getAcknowledged_by() {
        return acknowledged_by;
    }

    public void setAcknowledged_by(String acknowledged_by) {
        this.acknowledged_by = acknowledged_by;
    }

    public String getVerbal_instruction_from() {
        return verbal_instruction_from;
    }

    public void setVerbal_instruction_from(String verbal_instruction_from) {
        this.verbal_instruction_from = verbal_instruction_from;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    // Derived from the name with digits and dots stripped
    public String getType() {
        // Example: the name "RFI 12.3" gives "RFI ", because the regex removes every digit and dot
        // but keeps spaces.
        if (getName() != null) {
            return getName().replaceAll("[\\d.]", "");
        }
        // A null name yields the empty string rather than null, so callers can use the result
        // without a null check.
        return "";
    }

    public String getRfi_subtype() {
        return rfi_subtype;
    }

    public void setRfi_subtype(String rfi_subtype) {
        this.rfi_subtype = rfi_subtype;
    }

    public String getGeneral_subtype() {
        return general_subtype;
    }

    public void setGeneral_subtype(String general_subtype) {
        this.general_subtype = general_subtype;
    }

    /**
     * statusIDName is separate from both status and statusDisplayName and has no JSON annotation.
     */
    public String getStatusIDName() {
        return statusIDName;
    }

    public void setStatusIDName(String statusIDName) {
        this.statusIDName = statusIDName;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns COST whenever impact_cost is true, even if impact_time is also true, and TIME
     * otherwise. So impact_cost=false with impact_time=false still gives TIME.
     */
    public String getImplicationOn()
    {
        if(isImpact_cost())
            return "COST";
        else
            return "TIME";
    }

    public String getRfiTypeName() {
        return rfiTypeName;
    }

    public void setRfiTypeName(String rfiTypeName) {
        this.rfiTypeName = rfiTypeName;
    }
    /**
     * The viewed flag has no JSON annotation and defaults to false.
     */
    private boolean isViewed;

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }



}
