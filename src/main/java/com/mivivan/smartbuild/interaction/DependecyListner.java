/*
 * Callbacks for a WorkPackage list request: start, success with the list, and failure with a
 * message.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.WorkPackage;

import java.util.ArrayList;

public interface DependecyListner {
    void onCallStarted();
  void onSuccessRetrievingData(ArrayList<WorkPackage> workPackages);
  void onErrorGettingData(String s);
}
