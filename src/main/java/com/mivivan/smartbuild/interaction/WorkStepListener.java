/*
 * Callbacks for a work-step request: start, success with a list of WorkStep items, and failure
 * with a message.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.WorkStep;

import java.util.ArrayList;

public interface WorkStepListener {
    void onCallStarted();
    void onSuccessRetrievingData(ArrayList<WorkStep> workStepList);
    void onErrorGettingData(String message);
}
