/*
 * Holds a work calendar's uid, name and work hours per day, all as strings. With no annotations,
 * Gson's default naming would match these fields to identically named keys, including the
 * snake_case work_hours_per_day.
 */
package com.mivivan.smartbuild.model;

import java.io.Serializable;

public class  WpCalender implements Serializable {
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWork_hours_per_day() {
        return work_hours_per_day;
    }

    public void setWork_hours_per_day(String work_hours_per_day) {
        this.work_hours_per_day = work_hours_per_day;
    }

    private String uid;
    private String work_hours_per_day;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;
}
