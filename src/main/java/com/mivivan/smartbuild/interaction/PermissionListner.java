/*
 * Delivers permissions as a list of OptionItem entries, or an error message on failure.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.OptionItem;

import java.util.ArrayList;

public interface PermissionListner {
    void onSuccessRetrievingData(ArrayList<OptionItem> permissionList);
    void onErrorGettingData(String s);
}
