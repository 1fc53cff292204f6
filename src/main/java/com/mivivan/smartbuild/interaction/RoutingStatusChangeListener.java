/*
 * Reports a routing status change as either a success code or an error message.
 */
package com.mivivan.smartbuild.interaction;

public interface RoutingStatusChangeListener {
    void onSuccess(String successCode);
    void onErrorGettingData(String message);
}
