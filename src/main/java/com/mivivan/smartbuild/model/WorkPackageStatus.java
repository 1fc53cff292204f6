package com.mivivan.smartbuild.model;


/**
 * A status option of the plan-item meta ({uid, id, name}), parsed with Gson. Written for the class
 * missing from the first commit; members as its callers use them.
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
