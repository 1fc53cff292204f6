/*
 * Callbacks for a comments request: start, success with a list of Comments, and failure with a
 * message.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.Comments;

import java.util.ArrayList;

public interface CommentsListner {
    void onCallStarted();
    void onSuccessRetrievingData(ArrayList<Comments> actionCommentsList);
    void onErrorGettingData(String message);
}
