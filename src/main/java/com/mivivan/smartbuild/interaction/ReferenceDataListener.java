/*
 * Signals success with no data attached, or failure with an error message.
 */
package com.mivivan.smartbuild.interaction;

public interface ReferenceDataListener {
     void onSuccessRetrievingData();
     void onErrorGettingData(String message);
}
