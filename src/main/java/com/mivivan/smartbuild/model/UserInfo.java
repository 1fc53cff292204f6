package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user, parsed with Gson from a user "object". Written for the class missing from the first
 * commit; members as its callers use them.
 * Serializable only (a second Parcelable side would make putExtra(String, UserInfo) ambiguous).
 * Equal by uid, so a HashSet of users counts distinct users.
 */
public class UserInfo implements Serializable {
    private String uid;
    private String name;
    private String display_name;
    @Expose
    @SerializedName("language_preference")
    private String languagePreference;
    private boolean ableToClose;
    private boolean selected;
    private String userRoleName;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getLanguagePreference() {
        return languagePreference;
    }

    public void setLanguagePreference(String languagePreference) {
        this.languagePreference = languagePreference;
    }

    public boolean getAbleToClose() {
        return ableToClose;
    }

    public void setAbleToClose(boolean ableToClose) {
        this.ableToClose = ableToClose;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUserRoleName() {
        return userRoleName;
    }

    public void setUserRoleName(String userRoleName) {
        this.userRoleName = userRoleName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserInfo that = (UserInfo) o;
        return uid != null && uid.equals(that.uid);
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }
}
