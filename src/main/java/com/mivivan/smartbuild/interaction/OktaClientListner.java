/*
 * Callbacks for a call: start, success with the raw String response, and failure with a message.
 */
package com.mivivan.smartbuild.interaction;

public interface OktaClientListner  {
  void onCallStarted();
  void onSuccessRetrievingData(String response);
  void onErrorGettingData(String s);
}
