/*
 * Reports the outcome of a download: a path on success, or a message on failure.
 */
package com.mivivan.smartbuild.interaction;

public interface FileDownLoadListner {
    void onSuccessDownload(String path);
    void onErrorDownload(String s);
}
