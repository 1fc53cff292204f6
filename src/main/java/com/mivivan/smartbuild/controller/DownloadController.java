/*
 * Fetches a server-converted file and saves it as a PDF in app-specific external storage,
 * reporting progress and the outcome. getConvertedFilePath asks the server for the converted
 * file's path. startDownLoad then requests the bytes and hands the response body to a
 * DownloadFileTask, whose background thread runs writeFileToDisc. writeFileToDisc streams the body
 * to disk and publishes each chunk through the task, so onProgressUpdate on the UI thread drives
 * the progress bar, the percentage label and the listener. Every failure reaches the listener as
 * the same generic error message.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.FileDownLoadListner;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadController {
    private Context mContext;
    private FileDownLoadListner mListener;
    /**
     * file_info supplies the saved file's base name. downloaded_file_path is written on the
     * background thread and read on the UI thread once FINISHED is published.
     */
    private String file_info,downloaded_file_path;
    private String extension;
    private ProgressBar progressBar;
    private String uid_file;
    private String mFileName;
    TextView percentage;

    /**
     * Quotes are stripped from fileId before it goes into the request. A 200 reply with a
     * "filePath" member is downloaded from that path, with its quotes removed, under the name
     * given to the constructor. Any other reply, or a network failure, reports the generic error.
     */
    public void getConvertedFilePath(final String fileInfo, String fileId, String fileExtension) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        this.file_info = fileInfo;
        this.extension=fileExtension;
        UserPreference.getInstance(mContext).getUserId();

        apiInterface.getConvertedFilesPath(AppConstants.activeRoleId,UserPreference.getInstance(mContext).getUserId(), fileId.replaceAll("\"",""), fileExtension).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200) {
                    JsonObject object = response.body();
                    String url = null;
                    if (object.has("filePath")) {
                        url = object.get("filePath").getAsString();
                    }
                    if (url != null) {
                        startDownLoad(fileInfo,url.replaceAll("\"",""), mFileName);
                    } else {
                        mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
                    }

                } else {
                    mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
            }
        });
    }

    public DownloadController(Context context,FileDownLoadListner listner,ProgressBar progress,TextView percent,String FileName) {
        this.mContext = context;
        this.mListener = listner;
        this.downloaded_file_path = "";
        this.progressBar=progress;
        this.percentage=percent;
        this.mFileName=FileName;
    }
    /**
     * A 200 reply with a body is written to disk by a new DownloadFileTask. A missing body,
     * another status or a network failure reports the generic error.
     */
    public void startDownLoad(final String fileInfo, String url_selfpath,String Name){
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        this.file_info = fileInfo;
        this.extension=extension;
        UserPreference.getInstance(mContext).getUserId();
        apiInterface.downloadFiles(AppConstants.activeRoleId,UserPreference.getInstance(mContext).getUserId(),url_selfpath.replaceAll("\"",""),Name).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // The field is set before execute because writeFileToDisc publishes
                            // its progress through mDownloadFileTask.
                            mDownloadFileTask = new DownloadFileTask();
                            mDownloadFileTask.execute(response.body());
                        } catch (Exception e) {
                            Log.d("onResponse", "There is an error");
                            e.printStackTrace();
                            mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
                        }
                    } else {
                        mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
                    }
                } else {
                    mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
            }
        });
    }
    DownloadFileTask mDownloadFileTask;
    /** Published once the whole file is written; told apart from a (bytes read, total) pair by identity. */
    private static final Pair<Integer, Long> FINISHED = new Pair<>(100, 100L);
    /**
     * Each progress value is a pair of bytes written so far and total length. The pair (-1, -1)
     * signals a write failure, and the FINISHED instance signals completion.
     */
    private class DownloadFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(ResponseBody... params) {

            writeFileToDisc(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, Long>... progress) {
            Log.d("API123", progress[0].second + " ");
            // The identity check keeps a real (100, 100) progress pair from being read as
            // completion. Because FINISHED has a positive total, the bar is then also set to 100%.
            if (progress[0] == FINISHED)
                mListener.onSuccessDownload(downloaded_file_path);

            // A total of zero or less skips the bar update. That covers the error pair and a body
            // whose length is unknown. For example, 2048 of 8192 bytes gives 2048 / 8192 * 100 =
            // 25, shown as "25%".
            if (progress[0].second > 0) {
                int currentProgress = (int) ((double) progress[0].first / (double) progress[0].second * 100);
                progressBar.setProgress(currentProgress);
                percentage.setText(currentProgress + "%");
            }
            if (progress[0].first == -1) {
                mListener.onErrorDownload(mContext.getString(R.string.error_message_generic));
            }
        }

        /**
         * Lets writeFileToDisc, running on the task's background thread, publish values through
         * this task.
         */
        public void doProgress(Pair<Integer, Long> progress) {
            publishProgress(progress);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
    private void writeFileToDisc(ResponseBody body) {
        try {
            Log.d("DownloadImage", "Reading and writing file");
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // The base name is everything before the first dot of file_info, saved with a .pdf
                // extension, so "plan.v2.docx" becomes "plan.pdf". An existing file with that name
                // is overwritten.
                String f_name=file_info.split("\\.")[0];
                f_name=f_name+".pdf";
                downloaded_file_path = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator+f_name;
                File futureStudioIconFile = new File(downloaded_file_path);

                in = body.byteStream();
                out = new FileOutputStream(futureStudioIconFile);

                byte[] buffer = new byte[4096];
                long currentSize = 0;
                // OkHttp reports -1 when the server sends no length, so no percentage is shown.
                long totalSize = body.contentLength();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);

                    currentSize += read;
                    mDownloadFileTask.doProgress(new Pair<>((int) currentSize, totalSize));
                }
                out.flush();
                // This is published only after every chunk is written and flushed, so the listener
                // receives the path of a complete file.
                mDownloadFileTask.doProgress(FINISHED);
            } catch (IOException e) {
                e.printStackTrace();
                // An IO error during the copy becomes the (-1, -1) pair, which the UI thread turns
                // into the generic error.
                mDownloadFileTask.doProgress(new Pair<>(-1, -1L));
            } finally {
                // Both streams are closed however the copy ends. An error while closing is only
                // logged by the outer catch.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
