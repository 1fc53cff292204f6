/*
 * Holds one markup record tied to a documentUID, with the owner's uid and name, a public flag, the
 * markup content, a URL and a last-modified stamp, and passes between Android components as a
 * Parcelable. writeToParcel and the protected Parcel constructor share one field order, and
 * CREATOR lets the platform invoke that constructor.
 */
package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only nine fields make up the parcel. An unparcelled copy has isExpanded and
 * isSelected false, whatever the sender held.
 */
public class MarkupListData implements Parcelable {
    private String documentUID;
    private Boolean isPublic;
    private String markUpName;
    private String markUpUrl;
    private String markUp;
    private String userUID;
    private String lastModifiedDate;
    private String markupUID;
    private String userName;

    public String getMarkupUID() {
        return markupUID;
    }

    public void setMarkupUID(String markupUID) {
        this.markupUID = markupUID;
    }

    public MarkupListData() {
    }

    /**
     * The read order is documentUID, markUpName, markUpUrl, markUp, userUID, isPublic,
     * lastModifiedDate, userName, markupUID, which is not the declaration order. It must match
     * writeToParcel exactly, since a shifted position puts isPublic's Boolean into a String cast
     * and throws ClassCastException.
     */
    protected MarkupListData(Parcel in) {
        documentUID = (String) in.readValue(String.class.getClassLoader());
        markUpName = (String) in.readValue(String.class.getClassLoader());
        markUpUrl = (String) in.readValue(String.class.getClassLoader());
        markUp = (String) in.readValue(String.class.getClassLoader());
        userUID = (String) in.readValue(String.class.getClassLoader());
        isPublic = (Boolean) in.readValue(Boolean.class.getClassLoader());
        lastModifiedDate = (String) in.readValue(String.class.getClassLoader());
        userName = (String) in.readValue(String.class.getClassLoader());
        markupUID = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * isExpanded and isSelected are primitive booleans, so unlike the Boolean isPublic they never
     * read as null.
     */
    private boolean isExpanded = false;

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getMarkUp() {
        return markUp;
    }

    public void setMarkUp(String markUp) {
        this.markUp = markUp;
    }

    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public String getDocumentUID() {
        return documentUID;
    }

    public void setDocumentUID(String documentUID) {
        this.documentUID = documentUID;
    }

    public String getMarkUpName() {
        return markUpName;
    }

    public void setMarkUpName(String markUpName) {
        this.markUpName = markUpName;
    }

    public String getMarkUpUrl() {
        return markUpUrl;
    }

    public void setMarkUpUrl(String markUpUrl) {
        this.markUpUrl = markUpUrl;
    }

    /**
     * Returns the Boolean wrapper, which is null when it was never set or when a null was
     * parcelled; using it directly in an if unboxes it and throws NullPointerException.
     */
    public Boolean isPublic() {
        return isPublic;
    }

    public void setPublic(Boolean aPublic) {
        isPublic = aPublic;
    }


    public String getUserUID() {
        return userUID;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type, so null Strings and a null isPublic come back
        // as null. A new persisted field needs a matching line in both this method and the Parcel
        // constructor, at the same position.
        dest.writeValue(documentUID);
        dest.writeValue(markUpName);
        dest.writeValue(markUpUrl);
        dest.writeValue(markUp);
        dest.writeValue(userUID);
        dest.writeValue(isPublic);
        dest.writeValue(lastModifiedDate);
        dest.writeValue(userName);
        dest.writeValue(markupUID);
    }

    /**
     * The platform finds this static CREATOR by name. createFromParcel runs the Parcel
     * constructor, and newArray returns a null-filled array of the requested size.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MarkupListData createFromParcel(Parcel in) {
            return new MarkupListData(in);
        }

        @Override
        public MarkupListData[] newArray(int size) {
            return new MarkupListData[size];
        }
    };
}
