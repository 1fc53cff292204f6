/*
 * Wraps a single UserInfo in a field called object, which is null until set.
 */
package com.mivivan.smartbuild.model;

public class UserInfoResponse {
    private UserInfo object;

    public UserInfo getObject() {
        return object;
    }

    public void setObject(UserInfo object) {
        this.object = object;
    }
}
