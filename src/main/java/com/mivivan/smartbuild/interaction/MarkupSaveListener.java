/*
 * Callbacks for a markup save: start, success with a message and an id, and failure with a message
 * and a code.
 */
package com.mivivan.smartbuild.interaction;

public interface MarkupSaveListener {

    void onCallStarted();
    void onSuccessRetrievingData(String message, String id);
    void onErrorGettingData(String message, String code);
}
