/*
 * Holds one document's identity and descriptive values, together with file details, a self link
 * and a traversal value that are filled in separately. Gson fills the five annotated fields by
 * their JSON keys, and every other field is written only through its setter. The class is
 * Serializable, which lets Folder parcel its lists of documents through Parcel.writeValue.
 */
package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A document (project or tenant), parsed with Gson from a document "object". The self links and the
 * fileinfo values are set by the callers after parsing.
 */
public class Document implements Serializable {
    @Expose
    @SerializedName("uid")
    private String uid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("created_date")
    private String createdDate;
    /**
     * The JSON key classification holds an id, so it lands in classificationId, while the readable
     * name is kept apart in classificationName.
     */
    @Expose
    @SerializedName("classification")
    private String classificationId;
    /**
     * This field has no annotation; callers fill it through setClassificationName after parsing.
     */
    private String classificationName;
    private String extension;
    /**
     * The size is kept as a String and has only a setter, so nothing in this class reads it back.
     */
    private String size;
    /**
     * The three fileInfo fields and fileSelfpath describe the attached file and are all set by
     * callers, separately from the document's own link in self.
     */
    private String fileInfoName;
    private String fileInfoPath;
    private String fileInfoUid;
    private String fileSelfpath;
    private String self;
    private String traversed;
    /**
     * Keeps the underscore name and, like size, has only a setter.
     */
    private String on_relation_created_date;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileInfoName() {
        return fileInfoName;
    }

    public void setFileInfoName(String fileInfoName) {
        this.fileInfoName = fileInfoName;
    }

    public String getFileInfoPath() {
        return fileInfoPath;
    }

    public void setFileInfoPath(String fileInfoPath) {
        this.fileInfoPath = fileInfoPath;
    }

    public String getFileInfoUid() {
        return fileInfoUid;
    }

    public void setFileInfoUid(String fileInfoUid) {
        this.fileInfoUid = fileInfoUid;
    }

    public String getFileSelfpath() {
        return fileSelfpath;
    }

    public void setFileSelfpath(String fileSelfpath) {
        this.fileSelfpath = fileSelfpath;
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

    public void setOn_relation_created_date(String on_relation_created_date) {
        this.on_relation_created_date = on_relation_created_date;
    }
}
