/*
 * Callbacks for a markup list request: start, success with a list of MarkupListData items, and
 * failure with a message.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.MarkupListData;

import java.util.ArrayList;

public interface MarkUpListListener {

    void onCallStarted();
    void onSuccessRetrievingData(ArrayList<MarkupListData> markupList);
    void onErrorGettingData(String message);
}
