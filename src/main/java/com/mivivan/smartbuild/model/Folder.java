package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A document folder, parsed with Gson from a folder "object"; its sub-folders, documents and self
 * link are set by the callers while they walk the folder tree. Parcelable, because a fragment reads
 * it with getParcelable.
 */
public class Folder implements Parcelable {
    @Expose
    @SerializedName("name")
    private String name;
    private ArrayList<Folder> childFolders;
    private ArrayList<Document> documents;
    private String self;

    public Folder() {
    }

    public String getName() {
        return name;
    }

    public ArrayList<Folder> getChildFolders() {
        return childFolders;
    }

    public void setChildFolders(ArrayList<Folder> childFolders) {
        this.childFolders = childFolders;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the values back in this order. The lists go through
        // writeValue, which writes Folder elements as Parcelable and Document elements as
        // Serializable.
        dest.writeValue(name);
        dest.writeValue(childFolders);
        dest.writeValue(documents);
        dest.writeValue(self);
    }

    @SuppressWarnings("unchecked")
    protected Folder(Parcel in) {
        ClassLoader loader = Folder.class.getClassLoader();
        name = (String) in.readValue(loader);
        childFolders = (ArrayList<Folder>) in.readValue(loader);
        documents = (ArrayList<Document>) in.readValue(loader);
        self = (String) in.readValue(loader);
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
