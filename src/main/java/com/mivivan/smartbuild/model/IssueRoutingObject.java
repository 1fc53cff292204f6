/*
 * Plain Serializable holder for a routing entry of an issue, keyed by uid and recipient_uid, with
 * creator and editor stamps, roles, a display and recipient name, and viewed, primary, owner and
 * assignee flags. It has no constructor logic or validation. Values move through the get and set
 * pairs, and classes in the same package can also reach the package-private fields directly.
 */
package com.mivivan.smartbuild.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape.
 * Changing the fields or methods changes that value, and streams written before the change then
 * fail to read with InvalidClassException.
 */
public class IssueRoutingObject implements Serializable{
    String recipient_name;
    String edited_by;
    String display_name;
    String edited_date;
    String created_by;
    String recipient_uid;
    String uid;
    /**
     * is_primary starts false while is_viewed, is_owner and isAssignee start null, so on a freshly
     * constructed object getIs_primary is the only flag getter that returns non-null.
     */
    Boolean is_primary = false;
    Boolean is_viewed;
    Boolean is_owner;
    Boolean isAssignee;
    private String selfPath;
    String created_by_role;
    String edited_by_role;
    String created_date;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEdited_date() {
        return edited_date;
    }

    public void setEdited_date(String edited_date) {
        this.edited_date = edited_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getRecipient_uid() {
        return recipient_uid;
    }

    public void setRecipient_uid(String recipient_uid) {
        this.recipient_uid = recipient_uid;
    }

    public String getCreated_by_role() {
        return created_by_role;
    }

    public void setCreated_by_role(String created_by_role) {
        this.created_by_role = created_by_role;
    }

    public String getEdited_by_role() {
        return edited_by_role;
    }

    public void setEdited_by_role(String edited_by_role) {
        this.edited_by_role = edited_by_role;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public void setRecipient_name(String recipient_name) {
        this.recipient_name = recipient_name;
    }

    public String getEdited_by() {
        return edited_by;
    }

    public void setEdited_by(String edited_by) {
        this.edited_by = edited_by;
    }

    public Boolean getIs_viewed() {
        return is_viewed;
    }

    public void setIs_viewed(Boolean is_viewed) {
        this.is_viewed = is_viewed;
    }

    public Boolean getIs_primary() {
        return is_primary;
    }

    public void setIs_primary(Boolean is_primary) {
        this.is_primary = is_primary;
    }

    public Boolean getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(Boolean is_owner) {
        this.is_owner = is_owner;
    }

    public Boolean getAssignee() {
        return isAssignee;
    }

    public void setAssignee(Boolean assignee) {
        isAssignee = assignee;
    }

    public String getSelfPath() {
        return selfPath;
    }

    public void setSelfPath(String selfPath) {
        this.selfPath = selfPath;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
