package com.mivivan.smartbuild.model;


/**
 * One entry of the server list on the launch screen. Written for the class missing from the first
 * commit; members as its callers use them.
 */
public class ServerDataModel {
    private String data;
    private String value;
    private boolean show_check;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setShow_check(boolean show_check) {
        this.show_check = show_check;
    }
}
