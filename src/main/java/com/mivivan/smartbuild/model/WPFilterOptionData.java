package com.mivivan.smartbuild.model;


/**
 * One row of a filter hub (a filter type with its title and number of selected values).
 */
public class WPFilterOptionData {
    private String filter_type;
    private int section_count;
    private String title;

    public String getFilter_type() {
        return filter_type;
    }

    public void setFilter_type(String filter_type) {
        this.filter_type = filter_type;
    }

    public int getSection_count() {
        return section_count;
    }

    public void setSection_count(int section_count) {
        this.section_count = section_count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
