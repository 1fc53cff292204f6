package com.mivivan.smartbuild.model;

import java.io.Serializable;

/**
 * A comment, parsed with Gson from a comment "object" and serialised as the body of a new comment.
 * The field names are the JSON keys.
 */
public class Comments implements Serializable {
    private String body;
    private String created_by;
    private String created_by_role;
    private String created_date;
    private String posted_by_user;
    private String display_name;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setCreated_by_role(String created_by_role) {
        this.created_by_role = created_by_role;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setPosted_by_user(String posted_by_user) {
        this.posted_by_user = posted_by_user;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
