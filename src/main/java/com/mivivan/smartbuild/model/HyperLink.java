/*
 * Carries a link's name, URL, description and creator values between the server and the screens.
 * Gson maps the five annotated fields by their JSON keys, and self is filled afterwards through
 * setSelf. For parcelling, all six fields go out as writeValue calls and come back through the
 * protected constructor, which CREATOR calls, so a field added on one side needs the same slot on
 * the other.
 */
package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hyperlink of an issue or plan item, parsed with Gson from a hyperlink "object" and serialised
 * as the body that creates one. Parcelable, because lists of links travel as parcelable array list
 * extras.
 */
public class HyperLink implements Parcelable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("created_by")
    private String createdBy;
    @Expose
    @SerializedName("created_date")
    private String createdDate;
    /**
     * The link's own address, filled by setSelf; it has no getter, so this class only carries it
     * through the parcel.
     */
    private String self;

    public HyperLink() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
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
        // The Parcel constructor reads the values back in this order.
        dest.writeValue(name);
        dest.writeValue(url);
        dest.writeValue(description);
        dest.writeValue(createdBy);
        dest.writeValue(createdDate);
        dest.writeValue(self);
    }

    /**
     * Each value is read with String's class loader, which is enough because every field is a
     * String or null. Adding a non-String field means changing both this constructor and
     * writeToParcel at the same position.
     */
    protected HyperLink(Parcel in) {
        name = (String) in.readValue(String.class.getClassLoader());
        url = (String) in.readValue(String.class.getClassLoader());
        description = (String) in.readValue(String.class.getClassLoader());
        createdBy = (String) in.readValue(String.class.getClassLoader());
        createdDate = (String) in.readValue(String.class.getClassLoader());
        self = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android looks up this static field to rebuild HyperLink objects, such as the elements of a
     * parcelable array list extra.
     */
    public static final Creator<HyperLink> CREATOR = new Creator<HyperLink>() {
        @Override
        public HyperLink createFromParcel(Parcel source) {
            return new HyperLink(source);
        }

        @Override
        public HyperLink[] newArray(int size) {
            return new HyperLink[size];
        }
    };
}
