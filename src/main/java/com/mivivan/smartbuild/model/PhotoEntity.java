package com.mivivan.smartbuild.model;

import java.io.Serializable;

/**
 * A file or image attached to an issue, serialised as the body that attaches an uploaded file
 * ({name, path, extension, size}).
 */
public class PhotoEntity implements Serializable {
    private String uid;
    private String name;
    private String path;
    private String extension;
    private int size;
    private String self;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSelf() {
        return self;
    }
}
