/*
 * A single callback that passes the chosen date, a date-time string and the name of the field they
 * belong to.
 */
package com.mivivan.smartbuild.interaction;

public interface DateTimeListener {
    public void onDateTimeSelect(String selectedDate, String dateTime, String fieldName);
}
