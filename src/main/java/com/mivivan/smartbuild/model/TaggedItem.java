/*
 * Holds one tagged item as mapped from a JSON record: its ids, name, type, classification, creator
 * and creation date, plus a rotation and a location. Each of these fields is bound to a snake_case
 * key by @SerializedName and marked with @Expose. The two list fields hold numbers exactly as
 * received. The self and traversed fields carry no annotations, so how they are filled depends on
 * how the Gson instance is built. Unlike the other models shown, this class does not implement
 * Serializable.
 */
package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaggedItem {
    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("material_uid")
    @Expose
    private String materialUid;
    @SerializedName("created_by_role")
    @Expose
    private String createdByRole;
    @SerializedName("created_by")
    @Expose
    private String createdBy;

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("graphic_uid")
    @Expose
    private String graphicUid;
    /**
     * Stays null when the JSON has no rotation key. A key with an empty array gives an empty list
     * instead, so callers must handle both cases. Elements are Integers, and a fractional entry
     * such as 12.5 makes Gson fail to parse.
     */
    @SerializedName("rotation")
    @Expose
    private List<Integer> rotation = null;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Location components are Floats, so values like 1.25 load as they are. The list is null when
     * the key is missing.
     */
    @SerializedName("location")
    @Expose
    private List<Float> location = null;
    @SerializedName("pbsitem_uid")
    @Expose
    private String pbsitemUid;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("classification")
    @Expose
    private String classification;
    /**
     * With no annotations, a default Gson matches these two fields to the keys "self" and
     * "traversed". A Gson built with excludeFieldsWithoutExposeAnnotation skips them, leaving them
     * null unless the setters are called.
     */
    private String self;
    private String traversed;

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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMaterialUid() {
        return materialUid;
    }

    public void setMaterialUid(String materialUid) {
        this.materialUid = materialUid;
    }

    public String getCreatedByRole() {
        return createdByRole;
    }

    public void setCreatedByRole(String createdByRole) {
        this.createdByRole = createdByRole;
    }

    public String getGraphicUid() {
        return graphicUid;
    }

    public void setGraphicUid(String graphicUid) {
        this.graphicUid = graphicUid;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * item.
     */
    public List<Integer> getRotation() {
        return rotation;
    }

    public void setRotation(List<Integer> rotation) {
        this.rotation = rotation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Float> getLocation() {
        return location;
    }

    public void setLocation(List<Float> location) {
        this.location = location;
    }

    public String getPbsitemUid() {
        return pbsitemUid;
    }

    public void setPbsitemUid(String pbsitemUid) {
        this.pbsitemUid = pbsitemUid;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

}
