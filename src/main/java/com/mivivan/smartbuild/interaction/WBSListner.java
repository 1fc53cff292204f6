/*
 * Delivers the WBS entries as a list of CommonWpFilterData items, or an error message on failure.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.CommonWpFilterData;

import java.util.ArrayList;

public interface WBSListner {
     void onSuccessRetrievingData(ArrayList<CommonWpFilterData> WBSList);
     void onErrorGettingData(String s);
}
