/*
 * A single callback that hands the selected date to the implementer as a String.
 */
package com.mivivan.smartbuild.interaction;

public interface DateSelecteListener {
    void onDateSelect(String data);
}
