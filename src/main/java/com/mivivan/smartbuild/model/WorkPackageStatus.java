package com.mivivan.smartbuild.model;


/**
 * A status option of the plan-item meta ({uid, id, name}), parsed with Gson.
 */
public class WorkPackageStatus {
    private String uid;
    private String id;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
