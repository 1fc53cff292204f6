/*
 * Signals that user details loaded, with no data attached, or failure with an error message.
 */
package com.mivivan.smartbuild.interaction;

public interface UserDetailsListener {
     void onSuccessRetrievingData();
     void onErrorGettingData(String message);
}
